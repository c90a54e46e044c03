/*
 * Holds a reference to one EncoderCore.
 */
package messaging;

import encoding.EncoderCore;

public class EncoderCallbackHolder {

    public final EncoderCore encoder;

    public EncoderCallbackHolder(EncoderCore encoder) {
        this.encoder = encoder;
    }
}
