/** Stand-in for the ads SDK (not served here): video options for feed requests (no effect here). */
package com.qq.e.ads.cfg;

public class VideoOption {

    public interface AutoPlayPolicy {
        int ALWAYS = 1;
    }

    public static class Builder {
        /**
         * Setters here drop their value, unlike the SDK's.
         */
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
