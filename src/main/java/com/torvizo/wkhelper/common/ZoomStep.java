package com.torvizo.wkhelper.common;

/**
 * One fifth of an animated zoom. exponent 0.2 and steps 5 must match num in animateScaleTranslate, or the
 * steps no longer add up to the requested zoom and pan.
 */
final class ZoomStep implements Runnable {
	private final ZoomImageView zImageView;
	private final double xTotal;
	private final double yTotal;
	private final double scaleFactor;
	private final double exponent;
	private final int steps;


	ZoomStep(final ZoomImageView zImageView, final double scaleFactor, final double xTotal, final double yTotal) {
		this.zImageView = zImageView;
		this.scaleFactor = scaleFactor;
		this.exponent = 0.2;
		this.xTotal = xTotal;
		this.steps = 5;
		this.yTotal = yTotal;
	}

	@Override
	public void run() {
		zImageView.zoomBy((float) Math.pow(scaleFactor, exponent), xTotal / steps, yTotal / steps);
	}
}
