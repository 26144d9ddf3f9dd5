/*
 * Keeps a position inside a rectangle by clamping it to the Rect's edges. The animation never ends
 * on its own.
 */
package com.jalnoza.justweengine.anim;

import android.graphics.Rect;
import android.renderscript.Float2;

public class FenceAnimation extends BaseAnim {

    private Rect fence;

    public FenceAnimation(Rect fence) {
        this.fence = fence;
        this.animating = true;
        this.animType = AnimType.POSITION;
    }

    @Override
    public Float2 adjustPosition(Float2 pPosition) {
        // only one bound is corrected per call
        if(pPosition.x < fence.left) {
            pPosition.x = fence.left;

        }

        else if(pPosition.x > fence.right) {
            pPosition.x = fence.right;
        }

        else if(pPosition.y < fence.top) {
            pPosition.y = fence.top;
        }

        else if(pPosition.y > fence.bottom) {
            pPosition.y = fence.bottom;
        }
        return pPosition;
    }
}
