package net.cyneza.common.model;

/**
 * One page of a paged list: data holds the rows, current is the 0-based page index, total the
 * page count reported by the server, size the page size, extra any additional server values.
 */
public class Page<D, E> {
    private D data;
    private int current;
    private int total;
    private int size;
    private E extra;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public E getExtra() {
        return extra;
    }

    public void setExtra(E extra) {
        this.extra = extra;
    }
}
