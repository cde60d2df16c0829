/*
 * Maps one layout to a data binding class: layout_downloader_and_expansion is registered under key
 * 1 and produces a ProgressBinding when its root view carries the expected tag. Other layout ids
 * yield null, and collectDependencies adds the base adapters mapper.
 */
package com.drasalin.tcmaid;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.drasalin.tcmaid.databinding.ProgressBinding;

import java.util.ArrayList;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {
	private static final SparseIntArray layoutIds = new SparseIntArray(1);

	static {
		layoutIds.put(R.layout.layout_downloader_and_expansion, 1);
	}

	@Override
	public List<DataBinderMapper> collectDependencies() {
		ArrayList<DataBinderMapper> result = new ArrayList<>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		// SparseIntArray.get returns 0 for an unregistered id, so only the registered layout
		// passes the check below.
		int localizedLayoutId = layoutIds.get(layoutId);
		if (localizedLayoutId > 0) {
			Object tag = view.getTag();
			if (tag == null) {
				throw new RuntimeException("view must have a tag");
			}

			switch (localizedLayoutId) {
				case 1:

					if ("layout/layout_downloader_and_expansion_0".equals(tag))
						return new ProgressBinding(bindingComponent, view);

					throw new IllegalArgumentException("The tag for layout_downloader_and_expansion is invalid. Received: " + tag);
			}
		}

		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		// Only checks that a registered layout's first view has a tag, then returns null in every
		// case.
		if (null != views && views.length != 0 && layoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
			throw new RuntimeException("view must have a tag");
		}
		return null;
	}
}
