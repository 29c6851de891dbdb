/*
 * Static helpers over a JNDI DirContext for reading, replacing, creating, deleting and one-level
 * searching of directory entries. Returned attributes become plain maps, where a single-valued
 * attribute maps to its value and any other attribute to a List.
 */
package PribeVio.ldap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LDAP条目操作
 */
public class LdapOperUtils {

	/**
	 * 读取条目的属性，按传入的属性名为键；单值为其值，多值为List
	 */
	public static Map getAttributes(DirContext ctx, String dn, List attrNames) throws NamingException {
		// Requested names that the entry lacks are left out of the map, so callers must handle
		// missing keys.
		String[] names = (String[]) attrNames.toArray(new String[attrNames.size()]);
		Attributes attrs = ctx.getAttributes(dn, names);
		Map map = new HashMap();
		for (int i = 0; i < names.length; i++) {
			Attribute att = attrs.get(names[i]);
			if (att != null) {
				map.put(names[i], value(att));
			}
		}
		return map;
	}

	/**
	 * 用Map中的值替换条目的属性
	 */
	public static void modifyAttributes(DirContext ctx, String dn, Map map) throws NamingException {
		// One REPLACE item per key; each map value becomes the single value of its attribute, so a
		// List value here is stored as one value, not several.
		ModificationItem[] mods = new ModificationItem[map.size()];
		Iterator it = map.keySet().iterator();
		for (int i = 0; it.hasNext(); i++) {
			String key = (String) it.next();
			mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key, map.get(key)));
		}
		ctx.modifyAttributes(dn, mods);
	}

	/**
	 * 增加条目，值为List时为多值属性
	 */
	public static void addContext(DirContext ctx, String dn, Map map) throws NamingException {
		// Passing true makes attribute names compare without regard to case.
		Attributes attrs = new BasicAttributes(true);
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object val = map.get(key);
			BasicAttribute att = new BasicAttribute(key);
			if (val instanceof List) {
				for (Iterator v = ((List) val).iterator(); v.hasNext();) {
					att.add(v.next());
				}
			} else {
				att.add(val);
			}
			attrs.put(att);
		}
		// The context returned by createSubcontext is closed at once, since only the creation of
		// the entry is needed.
		ctx.createSubcontext(dn, attrs).close();
	}

	/**
	 * 删除条目
	 */
	public static void deleteContext(DirContext ctx, String dn) throws NamingException {
		ctx.destroySubcontext(dn);
	}

	/**
	 * 查询base下一级的条目，每个条目为一个Map
	 */
	public static List searchContextOne(DirContext ctx, String base, String filter, String[] attrNames)
			throws NamingException {
		SearchControls sc = new SearchControls();
		// Only direct children of base match; base itself and deeper entries do not.
		sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		sc.setReturningAttributes(attrNames);
		List list = new ArrayList();
		NamingEnumeration results = ctx.search(base, filter, sc);
		while (results.hasMore()) {
			Attributes attrs = ((SearchResult) results.next()).getAttributes();
			Map map = new HashMap();
			for (NamingEnumeration e = attrs.getAll(); e.hasMore();) {
				Attribute att = (Attribute) e.next();
				// Keys are the attribute IDs as the server returns them, which may differ in case
				// from the requested names.
				map.put(att.getID(), value(att));
			}
			list.add(map);
		}
		return list;
	}

	// 单值返回其值，多值返回List
	private static Object value(Attribute att) throws NamingException {
		// A single value is returned as is; otherwise a List is built, so an attribute with two
		// values gives a two-element List and one with none gives an empty List.
		if (att.size() == 1) {
			return att.get();
		}
		List values = new ArrayList();
		for (NamingEnumeration e = att.getAll(); e.hasMore();) {
			values.add(e.next());
		}
		return values;
	}
}
