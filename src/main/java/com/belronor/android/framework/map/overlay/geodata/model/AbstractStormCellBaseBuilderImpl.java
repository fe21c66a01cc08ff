/*
 * Collects the storm-cell fields shared by its builder subclasses behind fluent setters that
 * return this, so calls can be chained. The type checks report false and the cast methods throw,
 * so a concrete subclass overrides the matching pair for its own kind. setDirection also derives
 * coneAngle and arrowAngle from the direction, and reset clears all these fields after the
 * superclass state.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.Date;

abstract class AbstractStormCellBaseBuilderImpl extends AbstractGeoObjectBuilder implements StormCellBaseBuilder {

	/**
	 * Offsets added to the whole degrees of the direction, as in setDirection: direction 45.7
	 * gives 45, so coneAngle is 285 and arrowAngle 315; results are not wrapped into 0..359, so
	 * 200 gives a coneAngle of 440.
	 */
	private static final int CONE_ANGLE_CORRECTION = 240;
	private static final int ARROW_ANGLE_CORRECTION = 270;

	int coneAngle;
	int arrowAngle;
	String stormId;
	Date validTime;
	float direction;
	float speed;

	/**
	 * Unsupported here; only a subclass that is an EWSD storm-cell builder may override this to
	 * return itself.
	 */
	@Override
	public EWSDStormCellBuilder asEWSDStormCellBuilder() {
		throw new UnsupportedOperationException();
	}

	@Override
	public StormCellBuilder asStormCellBuilder() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isEWSDStormCellBuilder() {
		return false;
	}

	@Override
	public boolean isStormCellBuilder() {
		return false;
	}

	@Override
	public StormCellBaseBuilder reset() {
		// Superclass fields are cleared first, then every field of this class returns to null or
		// zero.
		super.reset();
		stormId = null;
		validTime = null;
		direction = 0f;
		speed = 0f;
		coneAngle = 0;
		arrowAngle = 0;
		return this;
	}

	@Override
	public StormCellBaseBuilder setDirection(float direction) {
		this.direction = direction;
		// The cast truncates toward zero, so -10.5 becomes -10 and 359.9 becomes 359.
		int wholeDegrees = (int)direction;
		coneAngle = wholeDegrees + CONE_ANGLE_CORRECTION;
		arrowAngle = wholeDegrees + ARROW_ANGLE_CORRECTION;
		return this;
	}

	@Override
	public StormCellBaseBuilder setGeoDataType(GeoDataType geoDataType) {
		super.setGeoDataType(geoDataType);
		return this;
	}

	@Override
	public StormCellBaseBuilder setPosition(LatLng position) {
		super.setPosition(position);
		return this;
	}

	@Override
	public StormCellBaseBuilder setSpeed(float speed) {
		this.speed = speed;
		return this;
	}

	@Override
	public StormCellBaseBuilder setStormId(String stormId) {
		this.stormId = stormId;
		return this;
	}

	@Override
	public StormCellBaseBuilder setValidTime(Date validTime) {
		this.validTime = validTime;
		return this;
	}

}
