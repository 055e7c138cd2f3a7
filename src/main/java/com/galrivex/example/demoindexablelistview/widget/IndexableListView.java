package com.galrivex.example.demoindexablelistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a category's benefits. With fast scrolling on, the scroller shows the sections of
 * an adapter that is a SectionIndexer.
 */
public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
