/*
 * Fetches the category list with a parameterless GET to ICategory.PATH and decodes a
 * Result<List<Category>>; BaseImpl sends it.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cyneza.common.model.bean.Category;

public class CategoryImpl extends BaseImpl<List<Category>> implements Api.ICategory {

    @Override
    protected MRequest.Builder<List<Category>> builder() {
        // The nested generic Result<List<Category>> survives erasure only through this anonymous
        // TypeToken subclass.
        TypeToken<Result<List<Category>>> token = new TypeToken<Result<List<Category>>>() {};
        return new MRequest.Builder<>(ResultParser.create(token))
                .path(PATH)
                .method(Method.GET);
    }
}
