/*
 * A mutable role record, with a reset that clears it for reuse and a factory for arrays of fresh
 * roles.
 */
package unnamed;

/**
 * A role of the account as the role list sends it.
 */
public final class RoleInfo implements Resettable {
    public int id;
    public String name;
    public int level;
    public String info;
    public int appearance;
    public int equipment;
    public int type;
    public String location;
    public int state;

    public final void reset() {
        this.id = 0;
        this.name = null;
        this.level = 0;
        this.info = null;
        this.appearance = 0;
        this.equipment = 0;
        this.type = 0;
        this.location = null;
    }

    /**
     * Fills every slot with a new RoleInfo, so no entry is null; size 0 gives an empty array and a
     * negative size throws NegativeArraySizeException.
     */
    public static RoleInfo[] createArray(int size) {
        RoleInfo[] roles = new RoleInfo[size];
        for (int i = 0; i < size; ++i) {
            roles[i] = new RoleInfo();
        }
        return roles;
    }
}
