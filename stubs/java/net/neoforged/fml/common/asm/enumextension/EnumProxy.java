// Stand-in for FML's EnumProxy (NeoForge 21.1): holds the constructor arguments of an extended enum constant.
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;
import java.util.function.Supplier;

public final class EnumProxy<T extends Enum<T>> implements Supplier<T> {
    private final Class<T> enumClass;
    private final List<Object> parameters;
    private volatile T enumValue;

    public EnumProxy(Class<T> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    public Class<T> getEnumClass() {
        return enumClass;
    }

    public Object getParameter(int idx) {
        return parameters.get(idx);
    }

    public List<Object> getParameters() {
        return parameters;
    }

    /** Stand-in hook: whoever adds the constant to its enum records it here. */
    public void setValue(T value) {
        this.enumValue = value;
    }

    public T getValue() {
        if (enumValue == null) throw new IllegalStateException("Enum constant of " + enumClass + " was not created");
        return enumValue;
    }

    @Override
    public T get() {
        return getValue();
    }
}
