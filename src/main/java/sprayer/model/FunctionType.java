package sprayer.model;

/**
 * The purpose of this file is to define the FunctionType enumeration
 *
 */
public enum FunctionType {
    FUNCTION_BUTTON_MOMENTARY,
    FUNCTION_SWITCH_CONST
}
