package pl.dordero.wacs.ACS_Protocol;

/**
 * One device record of an Info frame: type, serial number, version and input/output counts.
 */
public final class ValueHolder
{
    public int serialNbr;
    public int deviceType;
    public String version;
    public int inputsCount;
    public int outputsCount;
    public int analogInputsCount;
}
