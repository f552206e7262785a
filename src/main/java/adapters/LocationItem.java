/*
 * Holds a location's display name and code; toString returns the name, so ArrayAdapter-based views
 * that print items show the name.
 */
package adapters;

public class LocationItem {

    private String name;
    private String code;

    public LocationItem() {
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return name;
    }
}
