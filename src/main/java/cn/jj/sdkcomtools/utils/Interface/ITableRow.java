package cn.jj.sdkcomtools.utils.Interface;

/** A row DatabaseHelper can insert: the insert statement and its bind values (never null). */
public interface ITableRow {
	String insertSql();

	Object[] fields();
}
