/*
 * Holds one log type and its ordered field definitions, each a field name with a default value.
 * FieldDef is an inner class, so each one needs an enclosing LogTemplate.
 */
package cyou.mrd.sdk.log;

import java.util.List;

/**
 * 日志模板：一种日志类型及其字段列表
 */
public class LogTemplate {

	private String type;

	private List<FieldDef> fieldList;

	public void setType(String type) {
		this.type = type;
	}

	public List<FieldDef> getFieldList() {
		return fieldList;
	}

	public void setFieldList(List<FieldDef> fieldList) {
		this.fieldList = fieldList;
	}

	/**
	 * 字段名及其默认值
	 */
	public class FieldDef {
		public String fieldName;
		public String defaultValue;

		public FieldDef(String name, String defaultValue) {
			this.fieldName = name;
			this.defaultValue = defaultValue;
		}
	}
}
