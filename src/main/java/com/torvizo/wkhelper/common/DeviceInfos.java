/*
 * Holds four descriptive strings for a device and turns them into bytes: toBytes writes each one
 * as UTF-8 behind a 4-byte big-endian length, in the order name, model, product, host, so a reader
 * must decode them in that same order.
 */
package com.torvizo.wkhelper.common;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class DeviceInfos {
	public static final class DeviceInfo {
		public String deviceName = "";
		public String model = "";
		public String product = "";
		public String host = "";
		private int deviceNameLength;
		private int modelLength;
		private int productLength;
		private int hostLength;

		/**
		 * The lengths are recomputed from the current strings on each call, and the buffer is
		 * exactly 16 header bytes plus the encoded text: a model of "ab" adds a length field of 2
		 * followed by 2 bytes.
		 */
		public final byte[] toBytes() {
			final byte[] deviceNameBytes = deviceName.getBytes(Charset.forName("UTF-8"));
			deviceNameLength = deviceNameBytes.length;
			final byte[] modelBytes = model.getBytes(Charset.forName("UTF-8"));
			modelLength = modelBytes.length;
			final byte[] productBytes = product.getBytes(Charset.forName("UTF-8"));
			productLength = productBytes.length;
			final byte[] hostBytes = host.getBytes(Charset.forName("UTF-8"));
			hostLength = hostBytes.length;
			ByteBuffer byteBuffer = ByteBuffer.allocate(4 + deviceNameLength + 4 + modelLength + 4 + productLength + 4 + hostLength);
			byteBuffer.putInt(deviceNameLength);
			byteBuffer.put(deviceNameBytes);
			byteBuffer.putInt(modelLength);
			byteBuffer.put(modelBytes);
			byteBuffer.putInt(productLength);
			byteBuffer.put(productBytes);
			byteBuffer.putInt(hostLength);
			byteBuffer.put(hostBytes);
			return byteBuffer.array();
		}

		@Override
		public String toString() {
			return "device info : \n" + "deviceName: " + deviceName + "\nModel: " + model + "\nProduct: " + product + "\nHost: " + host + "\n";
		}
	}
}
