/*
 * Stores one table row as column-title to value strings in a HashMap, and returns an empty string
 * for a column that is not present.
 */
package cn.jj.sdkcomtools.utils.Container;

import java.util.HashMap;
import java.util.Map;

/*
 *表格某行的数据存储
 */
public class TableRow
{

	//这里用map容器
	public Map<String, String> fields;
	
	//构造函数	
	public TableRow()
	{
		fields = new HashMap<String, String>();
	}
	
	//添加一个单元的值
	public void add(String column, String value)
	{
		// Adding the same column again overwrites the earlier value.
		fields.put(column, value);
	}
	
	public String get(String column)
	{
		String retVal = "";
		//判断是否存在这列标题
		if (fields.containsKey(column))
		{
			//是的话，返回值
			retVal = fields.get(column);
		}
		return retVal;
	}
	
	@Override
	public String toString()
	{
		return fields.toString();
	}
}
