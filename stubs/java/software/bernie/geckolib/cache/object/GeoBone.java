// Stand-in for GeckoLib 4's GeoBone: a named bone keeping its transform, children and cubes.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final Boolean mirror;
    private final Double inflate;
    private final Boolean dontRender;
    private boolean hidden;
    private boolean childrenHidden;
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private float pivotX, pivotY, pivotZ;
    private boolean rotationChanged, positionChanged, scaleChanged;

    public GeoBone(@Nullable GeoBone parent, String name, Boolean mirror, @Nullable Double inflate,
                   @Nullable Boolean dontRender, @Nullable Boolean reset) {
        this.parent = parent;
        this.name = name;
        this.mirror = mirror;
        this.inflate = inflate;
        // The reset argument is dropped here, while GeckoLib keeps it on the bone.
        this.dontRender = dontRender;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }

    public void setRotX(float rotX) { this.rotX = rotX; markRotationAsChanged(); }
    public void setRotY(float rotY) { this.rotY = rotY; markRotationAsChanged(); }
    public void setRotZ(float rotZ) { this.rotZ = rotZ; markRotationAsChanged(); }
    public void setPosX(float posX) { this.posX = posX; markPositionAsChanged(); }
    public void setPosY(float posY) { this.posY = posY; markPositionAsChanged(); }
    public void setPosZ(float posZ) { this.posZ = posZ; markPositionAsChanged(); }
    public void setScaleX(float scaleX) { this.scaleX = scaleX; markScaleAsChanged(); }
    public void setScaleY(float scaleY) { this.scaleY = scaleY; markScaleAsChanged(); }
    public void setScaleZ(float scaleZ) { this.scaleZ = scaleZ; markScaleAsChanged(); }
    public void setPivotX(float pivotX) { this.pivotX = pivotX; }
    public void setPivotY(float pivotY) { this.pivotY = pivotY; }
    public void setPivotZ(float pivotZ) { this.pivotZ = pivotZ; }

    public void updateRotation(float x, float y, float z) {
        setRotX(x);
        setRotY(y);
        setRotZ(z);
    }

    public void updatePosition(float x, float y, float z) {
        setPosX(x);
        setPosY(y);
        setPosZ(z);
    }

    public void updateScale(float x, float y, float z) {
        setScaleX(x);
        setScaleY(y);
        setScaleZ(z);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setChildrenHidden(hidden);
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    public void markRotationAsChanged() { rotationChanged = true; }
    public void markPositionAsChanged() { positionChanged = true; }
    public void markScaleAsChanged() { scaleChanged = true; }
    public boolean hasRotationChanged() { return rotationChanged; }
    public boolean hasPositionChanged() { return positionChanged; }
    public boolean hasScaleChanged() { return scaleChanged; }

    public void resetStateChanges() {
        rotationChanged = false;
        positionChanged = false;
        scaleChanged = false;
    }

    @Nullable public Boolean getMirror() { return mirror; }
    @Nullable public Double getInflate() { return inflate; }
    @Nullable public Boolean shouldNeverRender() { return dontRender; }
}
