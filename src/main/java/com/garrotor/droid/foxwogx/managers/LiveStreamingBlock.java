package com.garrotor.droid.foxwogx.managers;

import androidx.annotation.Nullable;

import com.garrotor.capi.DisplayBlock;

/**
 * The hierarchy's live-streaming module (type "liveStreamingModule"), found depth-first.
 */
public class LiveStreamingBlock {

	private DisplayBlock block;

	public LiveStreamingBlock( @Nullable DisplayBlock root ) {
		block = find( root );
	}

	@Nullable
	private static DisplayBlock find( @Nullable DisplayBlock parent ) {
		if ( parent == null ) {
			return null;
		}
		if ( "liveStreamingModule".equalsIgnoreCase( parent.getType() ) ) {
			return parent;
		}
		for ( DisplayBlock child : parent.getChildren() ) {
			DisplayBlock found = find( child );
			if ( found != null ) {
				return found;
			}
		}
		return null;
	}

	public void reset() {
		block = null;
	}

	public boolean isActive() {
		return block != null;
	}

	@Nullable
	public DisplayBlock getBlock() {
		return block;
	}
}
