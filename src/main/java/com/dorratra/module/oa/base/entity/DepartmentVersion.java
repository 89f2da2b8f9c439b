package com.dorratra.module.oa.base.entity;

import com.dorratra.androidfwk.db.annotation.Column;
import com.dorratra.androidfwk.db.annotation.Id;
import com.dorratra.androidfwk.db.annotation.Table;

/**
 * The version of a department's user list kept on the phone, by "departmentNo-systemNo"; a
 * newer version on the server makes UserUtil store the list again.
 */
@Table(name = "department_version")
public class DepartmentVersion {

	@Id
	@Column(column = "id")
	private String id;

	@Column(column = "version")
	private int version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
