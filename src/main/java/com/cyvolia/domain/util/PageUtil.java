/*
 * Runs a caller-supplied list query under PageHelper paging and wraps the result in PageInfo,
 * optionally mapping each row to another type; both methods lock on the class.
 */
package com.cyvolia.domain.util;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.function.Supplier;

/**
 * @Description: 分页工具
 */
public class PageUtil {

    private PageUtil () {

    }

    public static synchronized <T> PageInfo<T> gePageInfo (int pageNum, int pageSize,
                                                           Supplier<List<T>> supplier) {
        // startPage binds paging to the current thread for the next query, so the supplier must
        // run the paged query first.
        PageHelper.startPage(pageNum, pageSize);
        return new PageInfo<>(supplier.get());
    }

    public static synchronized <E, T> PageInfo<E> gePageInfo (int pageNum, int pageSize,
                                                              Supplier<List<T>> supplier,
                                                              Page.Function<T, E> function) {
        PageHelper.startPage(pageNum, pageSize);
        // convert maps each row while keeping the original total and page counts.
        return new PageInfo<>(supplier.get()).convert(function);
    }
}
