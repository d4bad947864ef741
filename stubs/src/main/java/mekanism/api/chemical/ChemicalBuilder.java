// Stand-in for Mekanism's ChemicalBuilder: the tint and kind a chemical is built with.
package mekanism.api.chemical;

public final class ChemicalBuilder {
    private final String kind;
    private boolean gaseous;
    private int tint = 0xFFFFFF;

    private ChemicalBuilder(String kind) {
        this.kind = kind;
    }

    public static ChemicalBuilder builder() { return new ChemicalBuilder("plain"); }
    public static ChemicalBuilder cleanSlurry() { return new ChemicalBuilder("clean_slurry"); }
    public static ChemicalBuilder dirtySlurry() { return new ChemicalBuilder("dirty_slurry"); }

    public ChemicalBuilder gaseous() {
        gaseous = true;
        return this;
    }

    public ChemicalBuilder tint(int tint) {
        this.tint = tint;
        return this;
    }

    public String kind() { return kind; }
    public boolean isGaseous() { return gaseous; }
    public int getTint() { return tint; }
}
