/*
 * Holds four device strings in a nested DeviceInfo and serializes them into one byte array. Each
 * setter stores null as an empty string, so toByteArray can call getBytes on every field when
 * values come through the setters. The outer class holds nothing itself and only wraps the public
 * static nested class.
 */
package com.torvizo.wkhelper.common;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 存储设备信息
 */

public final class DeviceInfoHolder {
    public final static class DeviceInfo {

        /**
         * Byte lengths from the latest serialization; only toByteArray writes them, overwriting
         * them on each call.
         */
        private int deviceNameLength;
        private int modelLength;
        private int productLength;
        private int hostLength;

        public String deviceName = "";
        public String model = "";
        public String product = "";
        public String host = "";

        public DeviceInfo() {
        }

        public final void setDeviceName(String deviceName) {
            if (deviceName == null) {
                this.deviceName = "";
                return;
            }
            this.deviceName = deviceName;
        }

        public final void setModel(String model) {
            if (model == null) {
                this.model = "";
                return;
            }
            this.model = model;
        }

        public final void setProduct(String product) {
            if (product == null) {
                this.product = "";
                return;
            }
            this.product = product;
        }

        public final void setHost(String host) {
            if (host == null) {
                this.host = "";
                return;
            }
            this.host = host;
        }

        /**
         * Writes deviceName, model, product and host in that order, each as a big-endian 4-byte
         * count of UTF-8 bytes followed by those bytes; the extra 16 bytes are the four counts.
         * Example: "ab", "m1", "p" and "h" give 2 + 2 + 1 + 1 + 16 = 22 bytes. A reader must take
         * the fields back in the same order.
         */
        public final byte[] toByteArray() {
            byte[] deviceNameByte = this.deviceName.getBytes(Charset.forName("UTF-8"));
            this.deviceNameLength = deviceNameByte.length;

            byte[] modelByte = this.model.getBytes(Charset.forName("UTF-8"));
            this.modelLength = modelByte.length;

            byte[] productByte = this.product.getBytes(Charset.forName("UTF-8"));
            this.productLength = productByte.length;

            byte[] hostByte = this.host.getBytes(Charset.forName("UTF-8"));
            this.hostLength = hostByte.length;

            ByteBuffer byteBuffer = ByteBuffer.allocate(deviceNameLength + hostLength + productLength + modelLength + 16);
            byteBuffer.putInt(deviceNameLength);
            byteBuffer.put(deviceNameByte);
            byteBuffer.putInt(modelLength);
            byteBuffer.put(modelByte);
            byteBuffer.putInt(productLength);
            byteBuffer.put(productByte);
            byteBuffer.putInt(hostLength);
            byteBuffer.put(hostByte);
            return byteBuffer.array();
        }

        @Override
        public final String toString() {
            return "device info : \n" + "deviceName: " + deviceName + "\n" + "Model: " + model + "\n" + "Product: " + product + "\n" + "Host: " + host + "\n";
        }
    }
}
