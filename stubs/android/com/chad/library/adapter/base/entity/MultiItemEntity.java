// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (the variant with a span size): the
// item type and grid span size a multi-type list reads.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();

    int getSpanSize();
}
