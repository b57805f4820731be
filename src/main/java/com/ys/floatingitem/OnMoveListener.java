/*
 * A named subtype of MoveListener, the type the Builder's setOnMoveListener accepts.
 */
package com.ys.floatingitem;

public interface OnMoveListener extends MoveListener {
}
