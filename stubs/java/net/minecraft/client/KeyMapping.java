// Stand-in for Minecraft 1.21.1's KeyMapping (with NeoForge's conflict-context constructor): keys, presses and clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    // As in NeoForge, one key may carry several mappings; a press reaches each of them.
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private final IKeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this(name, keyConflictContext, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Key key, String category) {
        this.name = name;
        this.key = key;
        this.defaultKey = key;
        this.category = category;
        this.keyConflictContext = keyConflictContext;
        ALL.put(name, this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: one more click for consumeClick. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.setDown(held);
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) mapping.release();
    }

    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean value) {
        this.isDown = value;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        setDown(false);
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
        // This stub rebuilds the key lookup at once; vanilla setKey only stores the key, and the
        // lookup stays stale until KeyMapping.resetMapping is called.
        resetMapping();
    }

    public IKeyConflictContext getKeyConflictContext() {
        return keyConflictContext;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public boolean matches(int keysym, int scancode) {
        if (keysym == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        // This stub sorts categories and names as raw strings; vanilla orders categories by their
        // registration order and names by their translated text.
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
