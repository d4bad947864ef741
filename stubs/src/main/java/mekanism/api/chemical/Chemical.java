// Stand-in for Mekanism's Chemical: keeps what its builder was given.
package mekanism.api.chemical;

public class Chemical {
    private final String kind;
    private final boolean gaseous;
    private final int tint;

    public Chemical(ChemicalBuilder builder) {
        this.kind = builder.kind();
        this.gaseous = builder.isGaseous();
        this.tint = builder.getTint();
    }

    public String kind() { return kind; }
    public boolean isGaseous() { return gaseous; }
    public int getTint() { return tint; }
}
