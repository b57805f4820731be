// Stand-in for the MSA device identifier SDK (IIdentifierListener): receives whether identifiers are supported and
// the supplier of them.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
