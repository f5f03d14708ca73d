/*
 * Builds the GET request to /prize/index for one page of wares chosen by an int filter. The reply
 * is parsed as Result of a Page holding a List<Ware> and a string map.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import net.cyneza.common.model.bean.Ware;

/**
 * 商品列表
 */

public class WaresWithFilterImpl extends BaseImpl<Page<List<Ware>, Map<String, String>>> implements Api.IWaresWithFilter {
    /**
     * Sent as the type parameter in decimal, so setFilter(1) gives type=1; left unset it is 0.
     */
    private int filter;
    private int page;
    private int pageSize;

    @Override
    public Api.IWaresWithFilter setFilter(int filter) {
        this.filter = filter;
        return this;
    }

    @Override
    public Api.IWaresWithFilter setPage(int page) {
        this.page = page;
        return this;
    }

    @Override
    public Api.IWaresWithFilter setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * The setters above only store values; this method reads all three when called, so setter
     * calls made after it do not reach the returned builder.
     */
    @Override
    protected MRequest.Builder<Page<List<Ware>, Map<String, String>>> builder() {
        TypeToken<Result<Page<List<Ware>, Map<String, String>>>> type = new TypeToken<Result<Page<List<Ware>, Map<String, String>>>>(){};
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/prize/index")
                .method(Method.GET)
                .add("type", Integer.toString(filter))
                .add("reqPage", Integer.toString(page))
                .add("reqPageSize", Integer.toString(pageSize));
    }

}
