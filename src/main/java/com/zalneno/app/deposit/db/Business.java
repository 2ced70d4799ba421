/*
 * Reads and writes the bookkeeping tables of an SQLite database through SQLHelper: transaction
 * records, budgets, subjects, accounts and category dictionary entries. Table names come from
 * string resources, and most record queries are narrowed to the default subject kept in
 * AppContext. initCacheData loads subjects, accounts, the dictionary and budgets into static lists
 * and copies their default flags into AppContext. The lookup methods such as getSPNSysDict and
 * getSPNPersonalAccounts read only those lists, so initCacheData must run first. The write methods
 * change only the database and leave the lists as they are until initCacheData runs again.
 */
package com.zalneno.app.deposit.db;

import android.content.Context;

import com.zalneno.app.deposit.R;
import com.zalneno.app.deposit.entities.AccountRecord;
import com.zalneno.app.deposit.entities.Budget;
import com.zalneno.app.deposit.entities.Dict;
import com.zalneno.app.deposit.entities.PersonalAccount;
import com.zalneno.app.deposit.entities.PersonalSubject;
import com.zalneno.app.deposit.util.AppContext;
import com.zalneno.app.deposit.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Business 
{
	/**
	 * Static caches filled only by initCacheData; they stay null until it runs, and the lookup
	 * methods iterate them without a null check. Elements are stored as Object and cast back to
	 * PersonalSubject, PersonalAccount, Dict and Budget.
	 */
	private static List<Object> _personalSubjects;
	private static List<Object> _personalAccounts;	
	private static List<Object> _sysDict;
	private static List<Object> _budgetSettings;
	
	
	/**
	 * Pages through the records of the default subject in the given order; the paging values are
	 * passed to SQLHelper.query unchanged.
	 */
	public static List<Object> getIndexAccountList(Context context,String order,int pagerows,int pagenumber)
	{
		return SQLHelper.query(context, AccountRecord.class, context.getString(R.string.AccountRecord), null, "SubjectId = ?", new String[]{AppContext.getDefaultSubject(context)}, order, pagerows, pagenumber);
	}	
	
	public static List<Object> getHistoryAccountList(Context context,int year,int month,String order)
	{
		// The month is zero-padded because STRFTIME('%m') yields two digits, so month 3 is matched
		// as "03".
		return SQLHelper.query(context, AccountRecord.class, context.getString(R.string.AccountRecord), null, "STRFTIME('%Y',HappenedTime) = ? AND STRFTIME('%m',HappenedTime) = ? AND SubjectId = ?", new String[]{String.valueOf(year),String.format("%02d", month),AppContext.getDefaultSubject(context)}, order, 0, 0);
	}
	
	public static boolean hasRecordList(Context context,String dt)
	{
		// Counts records in every subject, since there is no SubjectId filter, whose HappenedTime
		// is later than dt.
		String sql = "SELECT COUNT(RecordId) FROM " + context.getString(R.string.AccountRecord) + " WHERE HappenedTime > ?";
		String countstr =  SQLHelper.getFieldValue(context, sql, new String[]{dt});
		// A null result from the query is treated as no records.
		return countstr != null && Integer.parseInt(countstr) > 0 ? true : false;
	}
	
	public static List<Object> getHistoryAccountList(Context context,int year,String order)
	{
		return SQLHelper.query(context, AccountRecord.class, context.getString(R.string.AccountRecord), null, "STRFTIME('%Y',HappenedTime) = ? AND SubjectId = ?", new String[]{String.valueOf(year),AppContext.getDefaultSubject(context)}, order, 0, 0);
	}
	
	/**
	 * Returns twelve display strings for the home screen; slots 10 and 11 hold raw numbers from
	 * String.valueOf, and the rest are formatted by getFineMoneyView or set to "-".
	 */
	public static String[] getIndexStat(Context context)
	{
		/*
		 0:本日支出
		 1:当周支出
		 2:当月支出
		 3:日均支出
		 4:本月预算
		 5:今日可支
		 6:当月收入
		 7:盈余资金
		 8:欠款资金
		 9:本月预算
		 10:本月预算
		 11:本月结余
		 */
		String[] result = new String[12];
		
		String sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE DATE(HappenedTime) = ? AND SubjectId = ? AND InSp = ?";
		String value = SQLHelper.getFieldValue(context, sql, new String[]{
				AppContext.getSystemDate("yyyy-MM-dd"),
				AppContext.getDefaultSubject(context),
				String.valueOf(InSp.Spend)});
		
		// SUM over no rows comes back null and is read as 0; the same rule holds for every sum
		// below.
		double todaySpend = value == null ? 0 : Double.parseDouble(value);
		result[0] = AppUtil.getFineMoneyView(todaySpend, 0);
		
		// ds[0] and ds[1] bound the current week, inclusive on both ends through BETWEEN on the
		// date part of HappenedTime.
		String[] ds = AppUtil.getFirstEndDateOfWeek(new Date(System.currentTimeMillis()));
		sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE DATE(HappenedTime) BETWEEN ? AND ? AND InSp = ? AND SubjectId = ?";
		value = SQLHelper.getFieldValue(context, sql, new String[]{
				ds[0],
				ds[1],
				String.valueOf(InSp.Spend),
				AppContext.getDefaultSubject(context)});
		
		result[1] = AppUtil.getFineMoneyView(value == null ? 0 : Double.parseDouble(value), 0);
		
		sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE STRFTIME('%Y',HappenedTime) = ? AND STRFTIME('%m',HappenedTime) = ? AND SubjectId = ? AND InSp = ?";
		value = SQLHelper.getFieldValue(context, sql, new String[]{AppContext.getSystemDate("yyyy"),AppContext.getSystemDate("MM"),AppContext.getDefaultSubject(context),String.valueOf(InSp.Spend)});
		
		double monthSpend = value == null ? 0 : Double.parseDouble(value);
		result[2] = AppUtil.getFineMoneyView(monthSpend, 0);
		// Daily average is month spend over today's day of month: 1200 spent by the 10th gives
		// 120.
		result[3] = AppUtil.getFineMoneyView(monthSpend / Integer.parseInt(AppContext.getSystemDate("dd")), 0);
		
		// Total budget is the sum of every Budget row, with no filter on month or subject.
		sql = "SELECT SUM(Money) FROM " + context.getString(R.string.Budget);
		value = SQLHelper.getFieldValue(context, sql, null);
		
		double budget = 0;
		int daysOfMonth = AppUtil.getDaysOfMonth(Integer.parseInt(AppContext.getSystemDate("yyyy")), Integer.parseInt(AppContext.getSystemDate("MM")));
		
		if (value != null)
			budget = Double.parseDouble(value);
		
		//预算
		result[4] = budget > 0 ? AppUtil.getFineMoneyView(budget, 0) : "-"; 
		result[9] = budget > 0 ? AppUtil.getFineMoneyView(budget, 0) : "-"; //预算
		
		result[10] = String.valueOf(budget);//预算
		// Can be negative when the month's spend exceeds the budget, e.g. 3000 - 3200 gives
		// "-200.0".
		result[11] = String.valueOf(budget - monthSpend);//结余
		
		//今日可支
		result[5] = "-";
		if (budget > 0)
		{
			// Spreads the remaining budget over the days left and subtracts today's spend. For
			// example, a budget of 3000, month spend 1200, a 30-day month and the 10th give 1800 /
			// 20 = 90; with 30 spent today that leaves 60. Today's spend is already inside
			// monthSpend. On the last day the rest of the budget is spread over that one day.
			double toadaySpendBudget = ((budget - monthSpend) / Math.max(1, daysOfMonth - Integer.parseInt(AppContext.getSystemDate("d")))) - todaySpend; //可用预算金额
			// Clamps a negative allowance to zero, so an overspent day shows 0 instead of a
			// negative amount.
			if (toadaySpendBudget < 0)
				toadaySpendBudget = 0;
			result[5] = toadaySpendBudget >= 0 ? AppUtil.getFineMoneyView(toadaySpendBudget, 0) : "-";
		}
		
		sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE STRFTIME('%Y',HappenedTime) = ? AND STRFTIME('%m',HappenedTime) = ? AND SubjectId = ? AND InSp = ?";
		// Same query as the month spend above, with InSp.Income in place of InSp.Spend.
		value = SQLHelper.getFieldValue(context, sql, new String[]{AppContext.getSystemDate("yyyy"), AppContext.getSystemDate("MM"),AppContext.getDefaultSubject(context),String.valueOf(InSp.Income)});//当月收入
		double monthIncome = value == null ? 0 : Double.parseDouble(value);
		result[6] = AppUtil.getFineMoneyView(monthIncome, 0);
		

		//结余金额
		sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE SubjectId = ? AND InSp = ?";
		// These two sums cover every date of the default subject, not just the current month.
		String sumIncome =  SQLHelper.getFieldValue(context, sql,new String[]{AppContext.getDefaultSubject(context),String.valueOf(InSp.Income)});
		
		sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE SubjectId = ? AND InSp = ?";
		String sumSpend = SQLHelper.getFieldValue(context, sql,new String[]{AppContext.getDefaultSubject(context), String.valueOf(InSp.Spend)});

		double money1 = sumIncome != null ? Double.parseDouble(sumIncome) : 0;
		double money2 = sumSpend != null ? Double.parseDouble(sumSpend) : 0;
		
		double d = money1 - money2;
		
		// A positive balance fills slot 7 and blanks slot 8; zero or a deficit blanks slot 7 and
		// puts the absolute value in slot 8, so a balance of exactly 0 shows "-" and a formatted
		// zero.
		if (d > 0)
		{
			result[7] = AppUtil.getFineMoneyView(d, 0);
			result[8] = "-";
		}
		else
		{
			result[7] = "-";
			result[8] = AppUtil.getFineMoneyView(Math.abs(d), 0);
		}
		
		return result;
	}
	
	public static boolean appendAccountList(Context context,String accountId,String accountName,String categoryParent,String categoryParentName,String category,String categoryName,String matter,int insp,double money,String happenedTime)
	{
		// RecordId is a fresh Guid, SubjectId is the current default subject and CreatedTime is
		// the current system time, so callers supply only the record details.
		return SQLHelper.insert(context, context.getString(R.string.AccountRecord),
				new String[]{"RecordId","SubjectId","AccountId","AccountName","CategoryParent","CategoryParentName","Category","CategoryName","Matter","InSp","Money","HappenedTime","CreatedTime"},
				new String[]{new Guid().toString(),AppContext.getDefaultSubject(context),accountId,accountName,categoryParent,categoryParentName,category,categoryName,matter,String.valueOf(insp),String.valueOf(money),happenedTime,AppContext.getSystemDate("yyyy-MM-dd HH:mm:ss")});
	}
	
	public static boolean editAccountList(Context context,String recordId,String accountId,String accountName,String categoryParent,String categoryParentName,String category,String categoryName,String matter,int insp,double money,String happenedTime)
	{
		// SubjectId is rewritten to the current default subject, so editing a record moves it to
		// whichever subject is the default at that moment.
		return SQLHelper.update(context, context.getString(R.string.AccountRecord),
				new String[]{"SubjectId","AccountId","AccountName","CategoryParent","CategoryParentName","Category","CategoryName","Matter","InSp","Money","HappenedTime"},
				new String[]{AppContext.getDefaultSubject(context),accountId,accountName,categoryParent,categoryParentName,category,categoryName,matter,String.valueOf(insp),String.valueOf(money),happenedTime},
				"RecordId=?",new String[]{recordId});
		
	}
	
	/**
	 * category is a list of "key,amount" pairs joined by ";", e.g. "a,300;b,0". Every Budget row
	 * is deleted first, so the list fully replaces the old budget.
	 */
	public static boolean resetBudget(Context context,String category)
	{
		SQLHelper.delete(context, context.getString(R.string.Budget), null, null);
		
		if (!category.equals(""))
		{
			String[] cs = category.split(";");
			for (int i=0;i<cs.length;i++)
			{
				// Each pair must contain a comma; a pair without one throws
				// ArrayIndexOutOfBoundsException from the index 1 lookup.
				String k = cs[i].split(",")[0];
				String m = cs[i].split(",")[1];
				
				// The name comes from the cached dictionary, so a key missing from _sysDict throws
				// IndexOutOfBoundsException from get(0).
				String kn = Business.getSPNSysDict(DictType.Spend,null,k).get(0).getValue();
				
				// Zero amounts are not stored, but Sid is still the pair's position i, so the
				// saved Sid values can have gaps, e.g. 0 and 2.
				if (Double.parseDouble(m) != 0)
				{
					SQLHelper.insert(context, context.getString(R.string.Budget),
							new String[]{"BudgetId","Sid","Category","CategoryName","Money","CreatedTime"},
							new String[]{new Guid().toString(),String.valueOf(i),k,kn,m,AppContext.getSystemDate("yyyy-MM-dd HH:mm:ss")});
				}
			}
			// Both branches return true, whatever the inserts reported.
			return true;
		}
		else
			return true;
	}
	
	public static boolean deleteAccountList(Context context,String recordId)
	{
		return SQLHelper.delete(context, context.getString(R.string.AccountRecord), "RecordId=?", new String[]{recordId});
	}
	
	public static String getSubjectName(Context context,String subjectId)
	{
		// Looks the name up in the cached subjects; an id that matches nothing makes get(0) throw.
		// A null or empty id matches every subject and returns the first one's name. The three
		// name lookups below follow the same rule on their own caches.
		return Business.getPersonalSubjects(subjectId).get(0).getValue();
	}
	
	public static String getAccountName(Context context,String accountId)
	{
		return Business.getSPNPersonalAccounts(accountId).get(0).getValue();
	}
	
	public static String getSpendCategoryName(Context context,String categoryId)
	{
		return Business.getSPNSysDict(DictType.Spend,null,categoryId).get(0).getValue();
	}
	
	public static String getIncomeCategoryName(Context context,String categoryId)
	{
		return Business.getSPNSysDict(DictType.Income,null,categoryId).get(0).getValue();
	}
	
	/**
	 * Each entity list is ordered by Sid, and only the first row flagged Def is used as the
	 * default.
	 */
	public static void initCacheData(Context context)
	{
		_personalSubjects = SQLHelper.query(context, PersonalSubject.class, context.getString(R.string.Subject), null, null, null, "Sid", 0, 0);
		for (int i=0;i<_personalSubjects.size();i++)
		{
			PersonalSubject sub = (PersonalSubject)_personalSubjects.get(i);
			if (sub.getDef())
			{
				AppContext.setDefaultSubject(context, sub.getSubjectId());
				break;
			}
		}
		
		_personalAccounts = SQLHelper.query(context, PersonalAccount.class, context.getString(R.string.Account), null, null, null, "Sid", 0, 0);
		for (int i=0;i<_personalAccounts.size();i++)
		{
			PersonalAccount acc = (PersonalAccount)_personalAccounts.get(i);
			if (acc.getDef())
			{
				AppContext.setDefaultAccount(context, acc.getAccountId());
				break;
			}
		}
		
		// Ordered by DictKey, so exChangeDictSid changes the category order only after this method
		// runs again.
		_sysDict = SQLHelper.query(context, Dict.class, context.getString(R.string.Dict), null, null, null, "DictKey", 0, 0);
		
		int currentdef = 0;
		
		// at most four defaults: income parent/child, spend parent/child
		for (int i = 0; i < _sysDict.size(); i++)
		{
			// A dictionary entry with no ParentId is a top-level category; any other entry is a
			// child. Which default setter receives the DictId follows from this.
			Dict dict = (Dict)_sysDict.get(i);
			if (dict.getDef())
			{
				if (dict.getDictType() == DictType.Income)
				{
					if (dict.getParentId() == null)
						AppContext.setDefaultIncomeCategoryParent(context,dict.getDictId());
					else
						AppContext.setDefaultIncomeCategory(context,dict.getDictId());
				}
				else if (dict.getDictType() == DictType.Spend)
				{
					if (dict.getParentId() == null)
						AppContext.setDefaultSpendCategoryParent(context,dict.getDictId());
					else
						AppContext.setDefaultSpendCategory(context,dict.getDictId());
				}
				
				// Counts every Def entry, including any whose type is neither Income nor Spend,
				// toward the limit of four.
				currentdef++;
			}
			
			if (currentdef >= 4)
				break;
		}
		
		// Loaded with no ordering, unlike the other caches.
		_budgetSettings = SQLHelper.query(context, Budget.class, context.getString(R.string.Budget),null, null, null, null,0, 0);
	}
	
	public static List<Object> getBudgetSettings()
	{
		return _budgetSettings;
	}

	public static List<Object> getPersonalSubjects()
	{
		return _personalSubjects;
	}
	
	/**
	 * 取统计数据
	 * @param inorsp true:收入 false:支出
	 * @param dictId 父节点，为空时统计一级分类
	 * @param year 年
	 * @param month 月
	 */
	public static List<StatEntity> getStatData(Context context,boolean inorsp,String dictId,int year,int month)
	{
		// Returns one StatEntity per category with its month total and its share of the month's
		// income or spend total.
		List<StatEntity> data = new ArrayList<StatEntity>();
		
		String sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE InSp = ? AND STRFTIME('%Y',HappenedTime) = ? AND STRFTIME('%m',HappenedTime) = ? AND SubjectId = ?";
		String value = SQLHelper.getFieldValue(context, sql, new String[]{
				String.valueOf(inorsp ? InSp.Income : InSp.Spend),
				String.valueOf(year),
				String.format("%02d", month),
				AppContext.getDefaultSubject(context)});
		
		double sum = value == null ? 0 : Double.parseDouble(value);
		
		// With dictId null the top-level categories are used and matched on CategoryParent;
		// otherwise the children of dictId are used and matched on Category.
		List<KeyValuePair> kvs = getSPNSysDict(inorsp ? DictType.Income : DictType.Spend,dictId);
		for (int j = 0; j < kvs.size(); j++)
		{
			String categoryId = kvs.get(j).getKey();
			String categoryName = kvs.get(j).getValue();
			
			StringBuilder sqlstring = new StringBuilder();
			sqlstring.append("SELECT SUM(Money) FROM ");
			sqlstring.append(context.getString(R.string.AccountRecord));
			sqlstring.append(" WHERE ");
			sqlstring.append(dictId == null ? "CategoryParent" : "Category");
			sqlstring.append(" = ? AND STRFTIME('%Y',HappenedTime) = ? AND STRFTIME('%m',HappenedTime) = ? AND SubjectId = ?");
			
			value = SQLHelper.getFieldValue(context, sqlstring.toString(), new String[]{
					categoryId,
					String.valueOf(year),
					String.format("%02d", month),
					AppContext.getDefaultSubject(context)});
			
			double csum = 0;
			double percent = 0;
			
			// A category with no records stays at 0 and 0%.
			if (value != null)
			{
				csum = Double.parseDouble(value);
				// Share in percent of the month total: 125 out of 500 gives 25.
				percent = csum / sum * 100;
			}
			
			StatEntity se = new StatEntity(
					categoryId,
					categoryName,
					csum,
					percent);
			
			data.add(se);
		}
		
		return data;
	}
	
	/**
	 * Pairs each top-level spend category id with its spend in the current month of the default
	 * subject, as a string, using "0" when it has no records.
	 */
	public static List<KeyValuePair> getCategorySpend(Context context)
	{
		List<KeyValuePair> kvs = new ArrayList<KeyValuePair>();
		
		List<KeyValuePair> list = getSPNSysDict(DictType.Spend);
		for (int i=0;i < list.size();i++)
		{
			KeyValuePair kvp = list.get(i);
			
			String sql = "SELECT SUM(Money) FROM " + context.getString(R.string.AccountRecord) + " WHERE STRFTIME('%Y',HappenedTime) = ? AND STRFTIME('%m',HappenedTime) = ? AND SubjectId = ? AND InSp = ? AND CategoryParent = ?";
			String value = SQLHelper.getFieldValue(context, sql, new String[]{
					AppContext.getSystemDate("yyyy"),
					AppContext.getSystemDate("MM"),
					AppContext.getDefaultSubject(context),
					String.valueOf(InSp.Spend),
					kvp.getKey()});
			
			String str = "0";
			
			if (value != null)
				str = value;

			KeyValuePair k = new KeyValuePair(kvp.getKey(),str);
			kvs.add(k);
		}
		return kvs;
	}
	
	public static List<KeyValuePair> getSPNPersonalAccounts()
	{
		return getSPNPersonalAccounts(null);
	}
	
	/**
	 * A null or empty accountId returns every cached account; otherwise only the matching one, or
	 * an empty list.
	 */
	public static List<KeyValuePair> getSPNPersonalAccounts(String accountId)
	{
		List<KeyValuePair> accounts = new ArrayList<KeyValuePair>();
		for (int i=0;i<_personalAccounts.size();i++)
		{
			PersonalAccount account = (PersonalAccount)_personalAccounts.get(i);
			if (accountId==null || accountId.equals("") || accountId.equals(account.getAccountId()))
			{
				String key = account.getAccountId();
				String value = account.getName();
				KeyValuePair kp = new KeyValuePair(key,value);
				accounts.add(kp);
			}
		}
		return accounts;
	}
	
	/**
	 * Same filter as getSPNPersonalAccounts, applied to the cached subjects.
	 */
	public static List<KeyValuePair> getPersonalSubjects(String subjectId)
	{
		List<KeyValuePair> accounts = new ArrayList<KeyValuePair>();
		for (int i=0;i<_personalSubjects.size();i++)
		{
			PersonalSubject subject = (PersonalSubject)_personalSubjects.get(i);
			if (subjectId==null || subjectId.equals("") || subjectId.equals(subject.getSubjectId()))
			{
				String key = subject.getSubjectId();
				String value = subject.getName();
				KeyValuePair kp = new KeyValuePair(key,value);
				accounts.add(kp);
			}
		}
		return accounts;
	}
	
	public static List<KeyValuePair> getSPNSysDict(int dictType) 
	{
		return getSPNSysDict(dictType, null);
	}
	
	public static List<KeyValuePair> getSPNSysDict(int dictType,String parentId)
	{
		return getSPNSysDict(dictType, parentId,null);
	}
	
	/**
	 * A non-empty dictId selects that single entry and ignores parentId. Otherwise a non-empty
	 * parentId selects its children, and with both null or empty only the top-level entries of
	 * dictType are returned. Each pair is DictId and DictValue.
	 */
	public static List<KeyValuePair> getSPNSysDict(int dictType,String parentId,String dictId)
	{
		List<KeyValuePair> dict = new ArrayList<KeyValuePair>();
		for (int i=0;i<_sysDict.size();i++)
		{
			Dict d = (Dict)_sysDict.get(i);
			if (d.getDictType() == dictType && 
					(dictId != null && !dictId.equals("")?
							dictId.equals(d.getDictId())
							:
							(parentId != null && !parentId.equals("")?
									parentId.equals(d.getParentId())
									:
									d.getParentId() == null)))
			{
				String key = d.getDictId();
				String value = d.getDictValue();
				KeyValuePair kp = new KeyValuePair(key,value);
				dict.add(kp);
			}
		}
		return dict;
	}
	
	/**
	 * With parentId null, childeId is taken as a top-level category and its first cached child
	 * becomes the default child. The method returns false when that category has no children. Only
	 * AppContext changes here; resetDictDef stores the Def flags in the table.
	 */
	public static boolean setDefaultCategory(Context context,int dictType,String parentId,String childeId)
	{
		if (parentId == null)
		{
			List<KeyValuePair> kvp = Business.getSPNSysDict(dictType, childeId);
			
			if (kvp.size() == 0)
				return false;
		
			if (dictType == DictType.Income)
			{
				AppContext.setDefaultIncomeCategoryParent(context,childeId);
				AppContext.setDefaultIncomeCategory(context, kvp.get(0).getKey());
			}
			else
			{
				AppContext.setDefaultSpendCategoryParent(context,childeId);
				AppContext.setDefaultSpendCategory(context,kvp.get(0).getKey());
			}
		}
		else
		{
			if (dictType == DictType.Income)
			{
				AppContext.setDefaultIncomeCategoryParent(context,parentId);
				AppContext.setDefaultIncomeCategory(context, childeId);
			}
			else
			{
				AppContext.setDefaultSpendCategoryParent(context,parentId);
				AppContext.setDefaultSpendCategory(context, childeId);
			}
		}
		return true;
	}
	
	/**
	 * Swaps the DictKey values of two entries, which sets their sort order. Both keys are read
	 * before either write, so the second update still has the original value of id1.
	 */
	public static boolean exChangeDictSid(Context context,String id1,String id2)
	{
		boolean result = true;
		
		String sql1 = "SELECT DictKey FROM " + context.getString(R.string.Dict) + " WHERE DictId = ?";
		String r1 = SQLHelper.getFieldValue(context, sql1, new String[]{id1});
		
		String sql2 = "SELECT DictKey FROM " + context.getString(R.string.Dict) + " WHERE DictId = ?";
		String r2 = SQLHelper.getFieldValue(context, sql2, new String[]{id2});
		
		result = SQLHelper.update(context, 
				context.getString(R.string.Dict),
				new String[]{"DictKey"}, 
				new String[]{r1},
				"DictId=?", new String[]{id2});
		
		// The second entry is written only when the first write succeeded.
		if (result)
			result = SQLHelper.update(context, 
					context.getString(R.string.Dict),
					new String[]{"DictKey"}, 
					new String[]{r2},
					"DictId=?", new String[]{id1});

		return result;
	}
	
	/**
	 * Clears Def on every top-level and child entry of dictType and then flags childId and
	 * parentId. The result reports only the last update.
	 */
	public static boolean resetDictDef(Context context,int dictType,String parentId,String childId) 
	{
		SQLHelper.update(context, 
				context.getString(R.string.Dict),
				new String[]{"Def"}, 
				new String[]{"0"},
				"ParentId IS NULL AND DictType = ?", new String[]{String.valueOf(dictType)});
		
		SQLHelper.update(context, 
				context.getString(R.string.Dict),
				new String[]{"Def"}, 
				new String[]{"0"},
				"ParentId IS NOT NULL AND DictType = ?", new String[]{String.valueOf(dictType)});
		
		SQLHelper.update(context, 
				context.getString(R.string.Dict),
				new String[]{"Def"}, 
				new String[]{"1"},
				"DictId=?", new String[]{childId});
		
		return SQLHelper.update(context, 
				context.getString(R.string.Dict),
				new String[]{"Def"}, 
				new String[]{"1"},
				"DictId=?", new String[]{parentId});
	}
	
	public static boolean newDict(Context context,String dictId,String parentId,int dictType,int dictKey,String dictValue) 
	{
		// A top-level entry is inserted without the ParentId column. New entries are never
		// default.
		return parentId != null ? 
				SQLHelper.insert(context, context.getString(R.string.Dict),
				new String[]{"DictId","ParentId","DictType","Def","DictKey","DictValue"},
				new String[]{
						dictId,
						parentId,
						String.valueOf(dictType),
						"0",
						String.valueOf(dictKey),
						dictValue
				})
				:
				SQLHelper.insert(context, context.getString(R.string.Dict),
			new String[]{"DictId","DictType","Def","DictKey","DictValue"},
			new String[]{
					dictId,
					String.valueOf(dictType),
					"0",
					String.valueOf(dictKey),
					dictValue
			});
	}
	
	public static boolean updateDict(Context context,String dictValue,int dictKey,String dictId) 
	{
		return SQLHelper.update(context, 
			context.getString(R.string.Dict),
			new String[]{"DictValue","DictKey"}, 
			new String[]{dictValue,String.valueOf(dictKey)},
			"DictId=?", new String[]{dictId});
	}
	
	/**
	 * When hasParent is true, the entries whose ParentId is dictId and the Budget rows for dictId
	 * are deleted before the entry itself. The result reports only the last delete.
	 */
	public static boolean deleteDict(Context context,boolean hasParent,int dictType,String dictId) 
	{
		if (hasParent)
		{
			SQLHelper.delete(context, context.getString(R.string.Dict), "ParentId=?", new String[]{dictId});
			SQLHelper.delete(context, context.getString(R.string.Budget), "Category=?", new String[]{dictId});
		}
		
		return SQLHelper.delete(context, context.getString(R.string.Dict), "DictId=?", new String[]{dictId});
	}
	
	public static boolean resetDefAccount(Context context,String accountId) 
	{
		// Clears Def on every account before setting it on the chosen one, so only one account is
		// left flagged.
		SQLHelper.update(context, 
				context.getString(R.string.Account),
				new String[]{"Def"}, 
				new String[]{"0"}, null, null);
		
		return SQLHelper.update(context, 
				context.getString(R.string.Account),
				new String[]{"Def"}, 
				new String[]{"1"},
				"AccountId=?", new String[]{accountId});
	}
	
	public static boolean newAccount(Context context,String accountId,int sortId,String accountName) 
	{
		// The new account is inserted enabled, flagged Def and with an exchange rate of 1; other
		// accounts keep their Def flags.
		return SQLHelper.insert(context, context.getString(R.string.Account),
				new String[]{"AccountId","Enabled","Sid","Def","Name","CurrencyId","ExRate","CreatedTime"},
				new String[]{
						accountId,
						"1",
						String.valueOf(sortId),
						"1",
						accountName,
						"EF6F8366-3F5A-49EC-830A-62ACE1EE734E",
						"1",
						AppContext.getSystemDate("yyyy-MM-dd")});
	}
	
	public static boolean updateAccount(Context context,String txt,int sortId,String accountId) 
	{
		// Records hold their own copy of the account name, so they are renamed first to keep them
		// matching the account.
		SQLHelper.update(context, 
				context.getString(R.string.AccountRecord),
				new String[]{"AccountName"}, 
				new String[]{txt}, "AccountId=?", new String[]{accountId});
		
		return SQLHelper.update(context, 
			context.getString(R.string.Account),
			new String[]{"Name","Sid"}, 
			new String[]{txt,String.valueOf(sortId)},
			"AccountId=?", new String[]{accountId});
	}
	
	public static boolean deleteAccount(Context context,String accountId) 
	{
		return SQLHelper.delete(context, context.getString(R.string.Account), "AccountId=?", new String[]{accountId});
	}
	
	public static boolean resetDefSubject(Context context,String subjectId) 
	{
		// Same two-step reset as resetDefAccount, applied to subjects.
		SQLHelper.update(context, 
				context.getString(R.string.Subject),
				new String[]{"Def"}, 
				new String[]{"0"}, null, null);
		
		return SQLHelper.update(context, 
				context.getString(R.string.Subject),
				new String[]{"Def"}, 
				new String[]{"1"},
				"SubjectId=?", new String[]{subjectId});
	}
	
	public static boolean newSubject(Context context,String subjectId,int sortId,String subjectName) 
	{
		return SQLHelper.insert(context, context.getString(R.string.Subject),
				new String[]{"SubjectId","Sid","Def","Name","CreatedTime"},
				new String[]{
						subjectId,
						String.valueOf(sortId),
						"1",
						subjectName,
						AppContext.getSystemDate("yyyy-MM-dd")});
	}
	
	public static boolean updateSubject(Context context,String txt,int sortId,String subjectId) 
	{
		return SQLHelper.update(context, 
			context.getString(R.string.Subject),
			new String[]{"Name","Sid"}, 
			new String[]{txt,String.valueOf(sortId)},
			"SubjectId=?", new String[]{subjectId});
	}
	
	public static boolean deleteSubject(Context context,String subjectId) 
	{
		// The subject's records are deleted first, so none are left pointing at a removed subject.
		SQLHelper.delete(context, context.getString(R.string.AccountRecord), "SubjectId=?", new String[]{subjectId});
		
		return SQLHelper.delete(context, context.getString(R.string.Subject), "SubjectId=?", new String[]{subjectId});
	}
	
	public static boolean resetDict(Context context)
	{
		// Rebuilds Dict from the DictBak table. The copy runs only if the delete succeeded, and
		// SELECT * needs both tables to have the same columns in the same order.
		boolean result = SQLHelper.executeSQL(context, "DELETE FROM " + context.getString(R.string.Dict));
		
		if (result)
			result = SQLHelper.executeSQL(context, "INSERT INTO " + context.getString(R.string.Dict) + " SELECT * FROM " + context.getString(R.string.DictBak));
		
		return result;
	}
}
