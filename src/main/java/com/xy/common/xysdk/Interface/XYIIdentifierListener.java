/*
 * Forwards the device OAID from the com.bun.miitmdid identifier callback to the OaidCallback given
 * at construction. Both callback methods run the same steps: log, stop on a null supplier, read
 * getOAID() and hand the string to updater when one is set.
 */
package com.xy.common.xysdk.Interface;

import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.xy.common.xysdk.util.OaidUtil;

public class XYIIdentifierListener implements IIdentifierListener {
    public OaidUtil.OaidCallback updater;
    public XYIIdentifierListener(OaidUtil.OaidCallback u){
        updater = u;
    }
    /**
     * The boolean argument is never read, so the OAID is forwarded whatever its value.
     */
    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        Log.e("xysdk","oaidutil onSupport :");
        if(idSupplier == null){
            return;
        }
        String tmpInfo = idSupplier.getOAID();
        Log.e("xysdk","oaidutil :"+ tmpInfo);
       if(updater!=null){
           updater.onOaidLoaded(tmpInfo);
       }
    }

    public void onSupport(IdSupplier idSupplier) {
        Log.e("xysdk","oaidutil onSupport :");
        if(idSupplier == null){
            return;
        }
        String tmpInfo = idSupplier.getOAID();
        Log.e("xysdk","oaidutil :"+ tmpInfo);
       if(updater!=null){
           updater.onOaidLoaded(tmpInfo);
       }
    }


}
