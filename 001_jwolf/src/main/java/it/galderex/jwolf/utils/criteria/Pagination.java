package it.galderex.jwolf.utils.criteria;

import java.io.Serializable;

/**
 * A page of a read: the offset of its first row, counted from 0, and its size. A read sets the
 * total size of the whole result.
 */
public class Pagination implements Serializable {

    private int startFrom;

    private int size;

    private int totalSize;

    public Pagination(int startFrom, int size) {
        this.startFrom = startFrom;
        this.size = size;
    }

    public int getStartFrom() {
        return startFrom;
    }

    public int getSize() {
        return size;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "startFrom=" + startFrom + ", size=" + size + ", totalSize=" + totalSize;
    }
}
