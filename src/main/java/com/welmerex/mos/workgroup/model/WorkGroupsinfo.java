/*
 * Holds one page of groups, its ts and its total. parseReader reads each field only when the reply
 * has it, so an absent field keeps its default of 0 or null, and any exception is silently
 * dropped.
 */
package com.welmerex.mos.workgroup.model;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One page of groups with its timestamp and total (the groups block of the mixed search).
 */
public class WorkGroupsinfo implements Serializable {
	public long ts = 0;
	public int total = 0;
	public List<WorkGroupinfo> workGroupinfos;

	public WorkGroupsinfo parseReader(Reader reader) {
		try {
			if (reader != null) {
				// The reads run in order, so if converting ts or total throws, the fields after it
				// are left at their defaults.
				if (reader.hasReturnField("ts"))
					ts = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
				if (reader.hasReturnField("total"))
					total = StringUtils.ObjtoInt(reader.getPrimitiveObject("total"));
				if (reader.hasReturnField("list"))
					workGroupinfos = (List<WorkGroupinfo>) reader.getListObjects("list", "groupinfo", WorkGroupinfo.class);
			}
		} catch (Exception e) {
		}
		return this;
	}
}
