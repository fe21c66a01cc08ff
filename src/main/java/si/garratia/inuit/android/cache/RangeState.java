package si.garratia.inuit.android.cache;

/**
 * Holds the intermediate state that {@link FileRequestHandler} need to continue with single RangeRequest
 */
class RangeState extends ConnectionHolder {

	/**
	 * The range start (size of already cached file)
	 */
	public long rangeStart;

	/**
	 * The etag of the cached response
	 */
	public String etag;
}
