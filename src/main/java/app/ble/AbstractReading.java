/*
 * Base for a sensor reading that belongs to a thermometer and is identified by its index there,
 * with Measurement as a plain value-and-timestamp record. Subclasses supply the value, limits and
 * setters, and the status checks here compare them against the -9999.0F marker, which
 * Measurement.EMPTY also carries.
 */
package app.ble;

import java.util.Objects;

public abstract class AbstractReading implements Probe {
    public int sensorId = 0;

    public AbstractReading( int index ) {
        sensorId = index;

        new MemoryRange();
    }

    @Override
    public int getIndex() { return sensorId; }

    /**
     * Two readings are equal only when they have the same concrete class, report equal
     * thermometers and share an index. hashCode mixes the same two parts, so equal readings hash
     * alike.
     */
    @Override
    public boolean equals( Object obj ) {
        boolean isEqual = this == obj;
        if ( !isEqual && obj != null && obj.getClass() == this.getClass() ) {
            Probe other = (Probe) obj;
            isEqual = getThermometer().equals( other.getThermometer() ) && getIndex() == other.getIndex();
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode( getThermometer() ) + getIndex();
    }

    @Override
    public boolean isEnabled() { return getValue() != -9999.0F; }

    @Override
    public boolean isValid() { return getMaxValue() != -9999.0F; }

    /**
     * resetValue and clearData write the marker through setScale and setOffset. In a subclass
     * where getMaxValue reads what setScale stored, isValid turns false after resetValue.
     */
    @Override
    public void resetValue() { setScale( -9999.0F ); }

    @Override
    public void clearData() { setOffset( -9999.0F ); }

    public static class Measurement {
        public static Measurement EMPTY = new Measurement( -9999.0F, System.currentTimeMillis() );

        public float  value;
        public long   timestamp;
        public int    flags;

        public Measurement( float value, long timestamp ) {
            this.value = value;
            this.timestamp = timestamp;
        }

        public int getFlags() { return flags; }
        public void setFlags(int flags) { this.flags = flags; }
        public long getTimestamp() { return timestamp; }
        public float getValue() { return this.value; }

        @Override
        public String toString() { return String.format("{v=%.1f,t=%d}", value, timestamp); }

        /**
         * Copies value and timestamp only, so the flags of the copy start at 0.
         */
        public Measurement(Measurement other) {
            value = other.value;
            timestamp = other.timestamp;
        }
    }
}
