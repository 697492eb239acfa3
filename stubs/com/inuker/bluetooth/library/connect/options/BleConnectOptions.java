// Stand-in for BluetoothKit (com.inuker.bluetooth.library, not served): retries and timeouts of a
// connect. The stand-in answers at once, so it keeps none of them.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    public static class Builder {
        public Builder setConnectRetry(int retry) {
            return this;
        }

        public Builder setConnectTimeout(int timeout) {
            return this;
        }

        public Builder setServiceDiscoverRetry(int retry) {
            return this;
        }

        public Builder setServiceDiscoverTimeout(int timeout) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions();
        }
    }
}
