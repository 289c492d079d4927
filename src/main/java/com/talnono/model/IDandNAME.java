/*
 * A string id paired with a display name, used where a list of choices needs both the key and the
 * label; it has accessors only.
 */
package com.talnono.model;

/**
 * 一对编号和名称（城市、板块、公司）。
 */
public class IDandNAME {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
