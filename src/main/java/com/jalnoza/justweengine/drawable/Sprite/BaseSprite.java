package com.jalnoza.justweengine.drawable.Sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Float2;

import com.jalnoza.justweengine.anim.AnimType;
import com.jalnoza.justweengine.anim.BaseAnim;
import com.jalnoza.justweengine.anim.DoAfterAnimation;
import com.jalnoza.justweengine.anim.DoAfterAnimationV2;
import com.jalnoza.justweengine.engine.GameTexture;
import com.jalnoza.justweengine.engine.SimpleEngine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A textured sprite: s_position is its top-left corner, s_width x s_height its size at scale 1.
 * It is drawn scaled from that corner and turned (in radians) around its centre.
 * <p>
 * Running animations (addAnimation, one per AnimType) are stepped by the engine on each frame.
 * Fixed animations (addfixedAnimation) are kept under a name and stepped only when the game calls
 * fixedAnimation(name). Ended running animations stay until cleared or replaced, so their state can
 * still be read.
 */
public class BaseSprite extends BaseSub {

    protected Float2 s_position = new Float2(0, 0);
    protected int s_width;
    protected int s_height;
    /**
     * Hidden sprites are not drawn by draw(), whatever their displayed flag.
     */
    protected boolean s_hidden = false;

    private final SimpleEngine engine;
    private final FrameType frameType;
    /**
     * Frame size given at construction, used to cut a FIXED sheet.
     */
    private final int frameWidth;
    private final int frameHeight;
    private final int fixedFrameCount;

    private Float2 scale = new Float2(1, 1);
    private float rotation = 0;
    private int alpha = 255;
    private int frame = 0;
    private GameTexture texture;
    private final List<Rect> rectFrames = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Map<AnimType, BaseAnim> animations = new ConcurrentHashMap<>();
    private final Map<String, BaseAnim> fixedAnimations = new ConcurrentHashMap<>();
    private DoAfterAnimation afterAnimation;
    private DoAfterAnimationV2 afterAnimationV2;

    /**
     * One image, the size of the texture unless set otherwise.
     */
    public BaseSprite(SimpleEngine engine) {
        this(engine, 0, 0, FrameType.SIMPLE, 0);
    }

    public BaseSprite(SimpleEngine engine, int frameWidth, int frameHeight, FrameType frameType) {
        this(engine, frameWidth, frameHeight, frameType, 0);
    }

    /**
     * A FIXED sprite whose texture is a sheet of nbFrames frames of frameWidth x frameHeight.
     */
    public BaseSprite(SimpleEngine engine, int frameWidth, int frameHeight, int nbFrames) {
        this(engine, frameWidth, frameHeight, FrameType.FIXED, nbFrames);
    }

    private BaseSprite(SimpleEngine engine, int frameWidth, int frameHeight, FrameType frameType, int nbFrames) {
        this.engine = engine;
        this.s_width = frameWidth;
        this.s_height = frameHeight;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameType = frameType;
        this.fixedFrameCount = nbFrames;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    public void draw() {
        if (!s_hidden) {
            drawWithFrame();
        }
    }

    /**
     * Draws the current frame of the texture into the sprite's box, with its alpha and rotation.
     */
    public void drawWithFrame() {
        Canvas canvas = engine.getCanvas();
        if (canvas == null || texture == null || texture.getBitmap() == null) {
            return;
        }
        Bitmap bitmap = texture.getBitmap();
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        RectF dst = getBounds();
        if (rotation != 0) {
            canvas.save();
            canvas.rotate((float) Math.toDegrees(rotation), dst.centerX(), dst.centerY());
            canvas.drawBitmap(bitmap, sourceRect(bitmap), dst, paint);
            canvas.restore();
        } else {
            canvas.drawBitmap(bitmap, sourceRect(bitmap), dst, paint);
        }
    }

    /**
     * The added rect of the current frame; else, for a FIXED sheet, its cell; else the whole image.
     * The frame index is kept within the frames there are.
     */
    private Rect sourceRect(Bitmap bitmap) {
        if (!rectFrames.isEmpty()) {
            return rectFrames.get(Math.max(0, Math.min(frame, rectFrames.size() - 1)));
        }
        if (frameType == FrameType.FIXED && fixedFrameCount > 0 && frameWidth > 0 && frameHeight > 0) {
            int columns = Math.max(1, bitmap.getWidth() / frameWidth);
            int index = Math.max(0, Math.min(frame, fixedFrameCount - 1));
            int left = (index % columns) * frameWidth;
            int top = (index / columns) * frameHeight;
            return new Rect(left, top, left + frameWidth, top + frameHeight);
        }
        return null;
    }

    @Override
    public RectF getBounds() {
        return new RectF(s_position.x, s_position.y,
                s_position.x + s_width * scale.x, s_position.y + s_height * scale.y);
    }

    // ---------------------------------------------------------------- animations

    /**
     * Runs one step of every running animation, then tells the after-animation callbacks: V1 when
     * one of them has just ended, V2 with whether any is still animating.
     */
    @Override
    public void animate() {
        boolean stepped = false;
        boolean ended = false;
        for (AnimType type : AnimType.values()) {
            BaseAnim anim = animations.get(type);
            if (anim != null && anim.animating) {
                apply(anim);
                stepped = true;
                ended |= !anim.animating;
            }
        }
        if (stepped) {
            afterStep(ended, isAnimating());
        }
    }

    private void apply(BaseAnim anim) {
        switch (anim.animType) {
            case ALIVE:
                setAlive(anim.adjustAlive(getAlive()));
                break;
            case ALPHA:
                alpha = anim.adjustAlpha(alpha);
                break;
            case FRAME:
                frame = anim.adjustFrame(frame);
                break;
            case POSITION:
            case INDEPENDANT_POSITION:
                s_position = anim.adjustPosition(s_position);
                break;
            case ROTATION:
                rotation = anim.adjustRotation(rotation);
                break;
            case ZOOM:
                scale = anim.adjustScale(scale);
                break;
        }
    }

    private void afterStep(boolean ended, boolean animating) {
        DoAfterAnimation after = afterAnimation;
        if (ended && after != null) {
            after.afterAnimation();
        }
        DoAfterAnimationV2 afterV2 = afterAnimationV2;
        if (afterV2 != null && afterV2.afterAnimation(this, animating) && afterAnimationV2 == afterV2) {
            afterAnimationV2 = null;
        }
    }

    /**
     * Starts an animation, in place of any running one of the same type.
     */
    public void addAnimation(BaseAnim anim) {
        animations.put(anim.animType, anim);
    }

    public void clearAnimation(AnimType type) {
        animations.remove(type);
    }

    public void clearAllAnimation() {
        animations.clear();
    }

    public boolean hasAnimation(AnimType type) {
        return animations.containsKey(type);
    }

    public boolean animationIsAnimating(AnimType type) {
        BaseAnim anim = animations.get(type);
        return anim != null && anim.animating;
    }

    /**
     * @return whether a running animation is still animating (fixed ones do not count)
     */
    public boolean isAnimating() {
        for (BaseAnim anim : animations.values()) {
            if (anim.animating) {
                return true;
            }
        }
        return false;
    }

    public void addfixedAnimation(String name, BaseAnim anim) {
        fixedAnimations.put(name, anim);
    }

    /**
     * Runs one step of the named fixed animation if it exists and is animating, then tells the
     * after-animation callbacks as animate() does.
     */
    public void fixedAnimation(String name) {
        BaseAnim anim = fixedAnimations.get(name);
        if (anim != null && anim.animating) {
            apply(anim);
            afterStep(!anim.animating, anim.animating);
        }
    }

    public BaseAnim getFixedAnimation(String name) {
        return fixedAnimations.get(name);
    }

    public void clearFixedAnimation(String name) {
        fixedAnimations.remove(name);
    }

    public void clearAllFixedAnimation() {
        fixedAnimations.clear();
    }

    public void setAfterAnimation(DoAfterAnimation afterAnimation) {
        this.afterAnimation = afterAnimation;
    }

    public void setAfterAnimationV2(DoAfterAnimationV2 afterAnimationV2) {
        this.afterAnimationV2 = afterAnimationV2;
    }

    // ---------------------------------------------------------------- frames and texture

    public GameTexture getTexture() {
        return texture;
    }

    /**
     * A sprite without a size takes the size of its first texture.
     */
    public void setTexture(GameTexture texture) {
        this.texture = texture;
        if (texture != null && texture.getBitmap() != null && s_width == 0 && s_height == 0) {
            s_width = texture.getBitmap().getWidth();
            s_height = texture.getBitmap().getHeight();
        }
    }

    /**
     * Adds a frame: the part of the texture at (x, y) of width x height.
     */
    public void addRectFrame(int x, int y, int width, int height) {
        rectFrames.add(new Rect(x, y, x + width, y + height));
    }

    /**
     * Adds one frame per rect, each read as (left = x, top = y, right = width, bottom = height),
     * the same four values as addRectFrame. A null list (no frames registered yet) adds nothing.
     */
    public void addRectFrameList(List<Rect> rects) {
        if (rects == null) {
            return;
        }
        for (Rect rect : rects) {
            addRectFrame(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public void clearRectFrameList() {
        rectFrames.clear();
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public FrameType getFrameType() {
        return frameType;
    }

    public void setS_hidden(boolean hidden) {
        this.s_hidden = hidden;
    }

    // ---------------------------------------------------------------- position, size, look

    /**
     * The sprite's own position object, moved in place by the setters.
     */
    public Float2 getPosition() {
        return s_position;
    }

    public void setPosition(float x, float y) {
        s_position.x = x;
        s_position.y = y;
    }

    public void setPositionX(float x) {
        s_position.x = x;
    }

    public void setPositionY(float y) {
        s_position.y = y;
    }

    public int getWidth() {
        return s_width;
    }

    public void setWidth(int width) {
        this.s_width = width;
    }

    public int getHeight() {
        return s_height;
    }

    public void setHeight(int height) {
        this.s_height = height;
    }

    public int getWidthWithScale() {
        return (int) (s_width * scale.x);
    }

    /**
     * The sprite's own scale object.
     */
    public Float2 getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale.x = scale;
        this.scale.y = scale;
    }

    /**
     * @param rotation angle in radians, clockwise
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * @param alpha 0 (transparent) to 255 (opaque)
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
