/*
 * Collects five attribute resource ids, a button background and four up/down on/off images, into
 * one array.
 */
package app.comm;

import pl.dordero.wacs.R;

public abstract class AttrIds {

    public static final int[] ATTRIBUTE_IDS = {
            R.attr.buttonBackground,
            R.attr.downImageOff,
            R.attr.downImageOn,
            R.attr.upImageOff,
            R.attr.upImageOn
    };
}
