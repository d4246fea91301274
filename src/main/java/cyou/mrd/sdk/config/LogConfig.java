/*
 * Loads sdk.log-config.xml once into static state: a list of global fields, a list of game fields
 * and a map from template type to LogTemplate, where each field pairs a name with a default value.
 * init must run before the getters: until then getGlobalFields and getGameFields return null and
 * getLogTemplate finds nothing. Loading runs in a fixed order inside one try block, so an
 * exception stops the later steps and is logged, and the success message is still logged after it.
 */
package cyou.mrd.sdk.config;

import cyou.mrd.sdk.log.LogTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取日志的配置文件
 * 
 *
 *
 */

public class LogConfig {
	
	private static Logger log = LoggerFactory.getLogger("LogSdk");
	//定时设置
	public final static long initialDelay = 30;
	/**
	 * Like initialDelay, this value is only logged by loadLogWorker in this class.
	 */
	public final static long period = 30;
	//配置文件对象
	private static XMLConfiguration conf = null;
	//模板映射
	private static ConcurrentHashMap<String, LogTemplate> logTemplates = new ConcurrentHashMap<String, LogTemplate>();
	//全局字段
	private static List<LogTemplate.FieldDef> globalFields;
	//游戏字段
	private static List<LogTemplate.FieldDef> gameFields;
	
	/**
	 * 初始化公务模块配置文件
	 */
	public static void init(){
		log.info("begin to initialize sdk.log-config.xml...");
		try {
			// conf is set before the loaders run, so if a loader fails, a later init call returns
			// here without retrying.
			if (conf != null)
				return;
			conf = new XMLConfiguration("sdk.log-config.xml");
			log.info("conf:", conf);
			loadLogWorker();
			loadGlobalFields();
			loadGameFields();
			//模板
			loadLogTemplate();
			
		} catch (Exception e) {
			log.error(" initialize sdk.log-config.xml error:{}", e.getMessage());
		}
		log.info(" initialize sdk.log-config.xml successful...");
	}
	
	
	///////////////////BEGIN LogWorker////////////////
	private static void loadLogWorker(){
		log.info("loadLogWorker is beginning..");
		log.info("loadLogWorker finished..initialDelay:{},period:{}",initialDelay,period);
	}
	
	/**
	 * 根据类型获得模板对象
	 * @param type
	 * @return
	 */
	public static LogTemplate getLogTemplate(String type){
		// Returns null for a type with no template; a null type throws, because ConcurrentHashMap
		// rejects null keys.
		return logTemplates.get(type);
	}
	///////////////////END LogWorker////////////////
	
	///////////////////BEGIN GlobalFields////////////////
	public static List<LogTemplate.FieldDef> getGlobalFields(){
		return globalFields;
	}
	/**
	* 设置 global fields
	*/
	private static void loadGlobalFields() {
		log.info("loadGlobalFields is beginning..");
		// Names and defaults come back as two separate lists and are paired by position, which
		// assumes every global field carries both attributes. If the default list is shorter,
		// dvs.get(i) throws and init catches it. Example: fields a/x and b/y give FieldDef(a,x)
		// and then FieldDef(b,y).
		List names = conf.getList("global.field[@name]");
		List dvs = conf.getList("global.field[@default-value]");
		if (globalFields == null)
			globalFields = new ArrayList<LogTemplate.FieldDef>();
		int i = 0;
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			// FieldDef is an inner class of LogTemplate, so a throwaway LogTemplate instance is
			// needed just to construct it.
			globalFields.add((new LogTemplate()).new FieldDef(name, (String)dvs.get(i)));
			log.info("loadGlobalFields put globalFields, name:{},defaultValue:{}\n",name,dvs.get(i));			
			i++;
		}
		log.info("loadGlobalFields size:{}",i);
		
	}
	///////////////////END GlobalFields////////////////	
	
	///////////////////BEGIN GameFields////////////////
	public static List<LogTemplate.FieldDef> getGameFields(){
		return gameFields;
	}
	/**
	* 设置 game fields
	*/
	private static void loadGameFields() {
		log.info("loadGameFields is beginning..");
		List names = conf.getList("game.field[@name]");
		List dvs = conf.getList("game.field[@default-value]");
		
		
		if (gameFields == null)
			gameFields = new ArrayList<LogTemplate.FieldDef>();
		int i = 0;
		Iterator iter = names.iterator();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			gameFields.add((new LogTemplate()).new FieldDef(name, (String)dvs.get(i)));
	
			log.info("loadGameFields put GameFields, name:{},defaultValue:{}\n",name,dvs.get(i));
			i++;
		}
		log.info("loadGameFields size:{}",i);
		
	}
	///////////////////END GameFields///////////////
	
	///////////////////BEGIN LogTemplate////////////////
	/**
	 * 加载模板配置信息
	 * @throws Exception 
	 */
	private static void loadLogTemplate() throws Exception{
		log.info("loadLogTemplate is beginning..");
		List types = conf.getList("template.pattern[@type]");
		LogTemplate lg = null;
		log.info("LogTemplate pattern size:{} \n",types.size());
		int i=0, k=0;
		List<LogTemplate.FieldDef> fields = null;
		List names = null;
		List dvs = null;
		Iterator iter = types.iterator();
		while (iter.hasNext()) {
			String type = (String)iter.next();
			lg = new LogTemplate();
			lg.setType(type);
			// 第i个模板的字段名及默认值
			names = conf.getList("template.pattern("+i+").field[@name]");
			dvs = conf.getList("template.pattern("+i+").field[@default-value]");
			log.info("LogTemplate type:{} \n",type);
			k=0;
			fields = new ArrayList<LogTemplate.FieldDef>();
			Iterator iter2 = names.iterator();
			while (iter2.hasNext()) {
				String name = (String)iter2.next();
				fields.add(lg.new FieldDef(name, (String)dvs.get(k)));
				log.info("LogTemplate put fieldMap, type:{} ,name:{},defaultValue:{}\n",type,name,dvs.get(k));
				k++;
			}
			lg.setFieldList(fields);
			i++;
			// If a type appears twice, the later template replaces the earlier one under that key.
			logTemplates.put(type, lg);
		}
		log.info("loadLogTemplate finished.. logTemplates size:{}",logTemplates.size());
		
	}
	///////////////////END LogTemplate////////////////	
	
}
