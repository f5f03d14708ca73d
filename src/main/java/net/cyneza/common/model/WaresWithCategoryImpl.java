/*
 * Builds the GET request to /prize/list/shop for one page of wares in a category. The reply is
 * parsed as Result of a Page holding a List<Ware> plus a string map.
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

public class WaresWithCategoryImpl extends BaseImpl<Page<List<Ware>, Map<String, String>>> implements Api.IWaresWithCategory {
    /**
     * Sent under the key prizeCatId, unchanged.
     */
    private String categoryId;
    /**
     * Page and size are ints turned into decimal strings; setPage(2) with setPageSize(20) sends
     * reqPage=2 and reqPageSize=20, and values left unset go as 0.
     */
    private int page;
    private int pageSize;

    @Override
    protected MRequest.Builder<Page<List<Ware>, Map<String, String>>> builder() {
        TypeToken<Result<Page<List<Ware>, Map<String, String>>>> type = new TypeToken<Result<Page<List<Ware>, Map<String, String>>>>(){};
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/prize/list/shop")
                .method(Method.GET)
                .add("prizeCatId", categoryId)
                .add("reqPage", Integer.toString(page))
                .add("reqPageSize", Integer.toString(pageSize));
    }

    @Override
    public Api.IWaresWithCategory setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    @Override
    public Api.IWaresWithCategory setPage(int page) {
        this.page = page;
        return this;
    }

    @Override
    public Api.IWaresWithCategory setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
