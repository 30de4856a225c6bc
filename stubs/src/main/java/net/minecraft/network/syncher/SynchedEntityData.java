// Stand-in of the Paper server for this project: an entity's synched data values, keyed by accessor id.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SynchedEntityData {
    private final Map<Integer, Object> values = new TreeMap<>();

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.id(), value);
    }

    /** The value, or null when it was never set. */
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values.get(accessor.id());
    }

    /** Every value set so far, by ascending id. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> packed = new ArrayList<>();
        values.forEach((id, value) -> packed.add(new DataValue<>(id, value)));
        return packed;
    }

    /** One packed value: its accessor id and the value. */
    public static final class DataValue<T> {
        private final int id;
        private final T value;

        public DataValue(int id, T value) {
            this.id = id;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public T getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "DataValue{" + id + "=" + value + "}";
        }
    }
}
