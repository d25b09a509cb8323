package arch.tracking.core.dao;

/**
 * Used by {@link RunLocationsDaoImpl} to temporary store run locations in memory.
 * The run locations will be stored in {@link arch.tracking.core.data.WorkoutRun}'s
 * route file.
 */
class RunLocationsCache {

	private static final int MAX_CACHE_LENGTH = 4096;	// The max length of the Cache 4K

	private byte[] mCache;		//The array need to be stored
	private int mSize;			//The length of the array

	RunLocationsCache() {
		this.mCache = new byte[MAX_CACHE_LENGTH];
		this.mSize = 0;
	}

	synchronized void add(byte inByte) {
		// Allows filling up to exactly MAX_CACHE_LENGTH bytes.
		if (mSize + 1 > MAX_CACHE_LENGTH) {	//Single byte array operation, detect only possible data overflow (IndexOutOfBounds), check in advance.
			throw new ArrayIndexOutOfBoundsException();
		}
		mCache[mSize++] = inByte;
	}

	synchronized void add(byte[] inByteArr) {
		// Rejects a write that would fill the cache exactly, though hasEnoughSpace accepts that
		// size.
		if (mSize + inByteArr.length >= MAX_CACHE_LENGTH) {
			throw new ArrayIndexOutOfBoundsException();
		}
		for (int i = 0; i < inByteArr.length; i++) {
			mCache[mSize++] = inByteArr[i];
		}
	}

	/**
	 * Not synchronized, unlike add, so a check and the following add are not atomic.
	 */
	boolean hasEnoughSpace(int byteCount) {
		return ((mSize + byteCount) <= MAX_CACHE_LENGTH);
	}

	byte[] toByteArray() {
		// Copies only the filled part; an empty cache gives an empty array.
		byte[] byteArray = new byte[mSize];
		for (int i = 0; i < mSize; i++) {
			byteArray[i] = mCache[i];
		}
		return byteArray;
	}

	void clear() {
		mCache = new byte[MAX_CACHE_LENGTH];
		mSize = 0;
	}

	int size() {
		return mSize;
	}

}
