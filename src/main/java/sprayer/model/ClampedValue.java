package sprayer.model;

public final class ClampedValue {

    public int value;
    public int tankLevel;
    public boolean automatic;

    /**
     * Clamps into 0..1000, so 1500 stores 1000. tankLevel and automatic are left unchanged.
     */
    public final void setValue(int value) {

        if (value < 0)
            value = 0;
        else if (value > 1000)
            value = 1000;
        this.value = value;
    }

}
