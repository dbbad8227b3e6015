// Stand-in for Minecraft 1.21.1's SynchedEntityData: keeps the values; a changed value tells its holder.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] items) {
        this.entity = entity;
        this.itemsById = items;
    }

    // Ids follow on from the closest superclass that defined some, so a subclass never reuses its parent's.
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_COUNTS.containsKey(c)) {
                    parent = ID_COUNTS.get(c);
                    break;
                }
            }
            id = parent + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(clazz, id);
        return serializer.createAccessor(id);
    }

    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        @SuppressWarnings("unchecked") DataItem<T> item = accessor.id() < itemsById.length ? (DataItem<T>) itemsById[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + entity.getClass());
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return getItem(accessor).getValue(); }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.getValue())) {
            item.setValue(value);
            item.setDirty(true);
            isDirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public boolean isDirty() { return isDirty; }

    public List<DataValue<?>> packDirty() {
        if (!isDirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item != null && item.isDirty()) {
                item.setDirty(false);
                out.add(item.value());
            }
        }
        isDirty = false;
        return out;
    }

    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById) if (item != null && !item.isSetToDefault()) out.add(item.value());
        return out.isEmpty() ? null : out;
    }

    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) assign(v);
        entity.onSyncedDataUpdated(values);
    }

    @SuppressWarnings("unchecked")
    private <T> void assign(DataValue<T> v) {
        // Nothing checks that v's serializer matches the item's, while Minecraft throws
        // IllegalStateException on a mismatch before setting the value.
        DataItem<T> item = (DataItem<T>) itemsById[v.id()];
        item.setValue(v.value());
        entity.onSyncedDataUpdated(item.getAccessor());
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() { return accessor; }
        public void setValue(T value) { this.value = value; }
        public T getValue() { return value; }
        public boolean isDirty() { return dirty; }
        public void setDirty(boolean dirty) { this.dirty = dirty; }
        public boolean isSetToDefault() { return Objects.equals(initialValue, value); }
        /**
         * The live value goes into the DataValue, while Minecraft builds it with DataValue.create,
         * which passes the value through serializer.copy.
         */
        public DataValue<T> value() { return new DataValue<>(accessor.id(), accessor.serializer(), value); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items.put(accessor.id(), new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            int max = items.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1);
            // Slots run up to the highest defined id and undefined ids stay null, while Minecraft
            // sizes the array from the class's id count and throws in build if any slot is left
            // undefined.
            DataItem<?>[] array = new DataItem<?>[max + 1];
            items.forEach((id, item) -> array[id] = item);
            return new SynchedEntityData(entity, array);
        }
    }
}
