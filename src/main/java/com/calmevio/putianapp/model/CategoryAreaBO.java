/*
 * Holds category and area lists, each entry an id and a name, created empty. Category and Area are
 * inner classes, so each instance needs an enclosing CategoryAreaBO.
 */
package com.calmevio.putianapp.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryAreaBO{
	
	public List<Category> category_list = new ArrayList<CategoryAreaBO.Category>();
	public List<Area> area_list = new ArrayList<CategoryAreaBO.Area>();
	
	public class Category {
		public int category_id;
		public String category_name;
	}
	
	public class Area {
		public int area_id;
		public String area_name;
	}
}
