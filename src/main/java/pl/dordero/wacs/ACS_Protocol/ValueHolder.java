package pl.dordero.wacs.ACS_Protocol;

/**
 * Mutable field bag; nothing here keeps minValue at or below maxValue or stepValue positive.
 */
public final class ValueHolder
{
    public int index;
    public int code;
    public String label;
    public int minValue;
    public int maxValue;
    public int stepValue;
}
