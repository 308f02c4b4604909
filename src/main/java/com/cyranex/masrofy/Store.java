/*
 * Persists the app's whole Data model as one JSON string in private SharedPreferences and builds
 * its starting contents. The constructor calls load, which parses the stored string with fromJson.
 * When nothing is stored yet, load builds seedDefaults and saves it instead. Later edits to the
 * public data field reach storage only when save is called, which serializes through toJson.
 * seedDemo adds sample wallets, budgets, transactions, commitments, a goal and a jamaeya on top of
 * the defaults, dated relative to the current month through day, while houseToJson and
 * houseFromJson move only the house section in a separate JSON shape.
 */
package com.cyranex.masrofy;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyranex.masrofy.Data.Category;
import com.cyranex.masrofy.Data.Commitment;
import com.cyranex.masrofy.Data.Goal;
import com.cyranex.masrofy.Data.Jamaeya;
import com.cyranex.masrofy.Data.Member;
import com.cyranex.masrofy.Data.Occasion;
import com.cyranex.masrofy.Data.Recurring;
import com.cyranex.masrofy.Data.Txn;
import com.cyranex.masrofy.Data.Wallet;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
    private static final String PREF="masrofy";
    /**
     * Key of the single preference entry holding the full JSON document; changing it leaves
     * earlier saved data unread, and load would then treat the store as empty.
     */
    private static final String KEY="data_v1";
    /**
     * Shared mutable model: callers edit it in place and must call save afterwards for a change to
     * survive, since nothing here writes automatically.
     */
    public Data data;
    private final SharedPreferences sp;
    private static int seq=0;
    /**
     * Builds ids as prefix, current millis, underscore, counter, so newId("t") with the counter
     * going from 4 to 5 gives t<millis>_5. The counter keeps ids distinct when several are made in
     * the same millisecond, as in seedDemo's loops; it restarts at zero per process, where the
     * timestamp keeps ids apart.
     */
    public static String newId(String p){ seq++; return p+System.currentTimeMillis()+"_"+seq; }

    /**
     * Loads at once, so data is non-null after construction: every path in load returns a Data.
     */
    public Store(Context c){ sp=c.getSharedPreferences(PREF, Context.MODE_PRIVATE); data=load(); }
    private Data load(){
        String s=sp.getString(KEY,null);
        // data is assigned before save because save returns early while data is null; writing the
        // defaults once lets the next launch parse them instead of seeding again.
        if(s==null){ data=seedDefaults(); save(); return data; }
        // Any parse failure falls back to defaults without writing them, so the stored string
        // stays as it was until the next save overwrites it.
        try{ return fromJson(new JSONObject(s)); }catch(Throwable t){ return seedDefaults(); }
    }
    /**
     * commit writes synchronously; any serialization or write failure is caught and discarded, so
     * callers get no signal that nothing was written.
     */
    public void save(){ if(data==null) return; try{ sp.edit().putString(KEY, toJson(data).toString()).commit(); }catch(Throwable t){} }
    /**
     * Replaces everything, including settings and the demo flag, with the defaults and persists at
     * once.
     */
    public void clearAll(){ data = seedDefaults(); save(); }

    // ===== البيانات الافتراضية =====
    public static Data seedDefaults(){
        // Builds one cash wallet with kind 0 and zero opening balance, then twelve categories with
        // no budget.
        Data d=new Data();
        Wallet w=new Wallet(); w.id="w_cash"; w.name="كاش"; w.kind=0; w.opening=0; d.wallets.add(w);
        // addCat takes order from the current list size, so order follows call order: the first
        // category gets 0 and the last gets 11.
        addCat(d,"food","أكل","fork",0xFF2ED89C,0);
        addCat(d,"transport","مواصلات","bus",0xFF5AB0E8,0);
        addCat(d,"home","البيت","home",0xFFE5A44C,0);
        addCat(d,"coffee","قهوة","cafe",0xFFC58B5A,0);
        addCat(d,"health","صحة","health",0xFFE4776B,0);
        addCat(d,"school","تعليم","book",0xFF8E7BE8,0);
        addCat(d,"clothes","لبس","gift",0xFFE88BB0,0);
        addCat(d,"fun","ترفيه","star",0xFF63C7C0,0);
        addCat(d,"gifts","هدايا","gift",0xFFD9A94C,0);
        addCat(d,"install","أقساط","lines",0xFFB0B8C0,0);
        addCat(d,"jamaeya","جمعية","people",0xFF7BC77B,0);
        addCat(d,"other","تاني","dots",0xFF9AA6AE,0);
        return d;
    }
    /**
     * Appends one category; callers must add in display order because order is the position at
     * insertion.
     */
    private static void addCat(Data d,String id,String n,String icon,int color,long budget){
        Category c=new Category(); c.id=id; c.name=n; c.icon=icon; c.color=color; c.budget=budget; c.order=d.cats.size(); d.cats.add(c);
    }

    // ===== بيانات تجريبية =====
    public static Data seedDemo(){
        // Starts from the defaults, so wallet index 0 is the w_cash wallet, and marks the data as
        // demo in settings.
        Data d=seedDefaults(); d.settings.demo=true;
        Wallet w=d.wallets.get(0); w.name="كاش"; w.opening=683500;
        // Second wallet; its id is repeated as a literal in several transactions below, so both
        // must change together.
        Wallet v=new Wallet(); v.id="w_vodafone"; v.name="فودافون كاش"; v.kind=2; v.opening=50000; d.wallets.add(v);
        // ميزانيات الأقسام
        setBudget(d,"food",200000); setBudget(d,"home",80000); setBudget(d,"transport",120000);
        // setBudget silently skips ids not present in the category list.
        setBudget(d,"coffee",50000); setBudget(d,"clothes",150000); setBudget(d,"health",70000); setBudget(d,"school",50000);
        // مناسبة فرح
        Occasion oc=new Occasion(); oc.id="o_engagement"; oc.name="فرح هدى"; oc.kind=Data.OCC_WEDDING; oc.target=800000; oc.date=day(20,19,0); d.occasions.add(oc);
        // عمليات إنفاق الشهر ده
        txn(d,4500,"food","w_cash","غدا بره",day(14,14,20),"");
        txn(d,3000,"transport","w_vodafone","مشوار المدرسة",day(14,7,10),"");
        txn(d,18000,"home","w_cash","سوبرماركت",day(13,20,5),"");
        txn(d,4000,"coffee","w_cash","قهوة",day(13,11,30),"");
        txn(d,30000,"transport","w_cash","بنزين",day(12,18,40),"");
        txn(d,8500,"health","w_cash","دوا برد",day(11,13,0),"");
        txn(d,120000,"gifts","w_cash","هدية فرح",day(10,21,15),oc.id);
        txn(d,45000,"clothes","w_cash","هدوم للفرح",day(9,19,30),oc.id);
        txn(d,20000,"gifts","w_vodafone","كارت فرح",day(8,16,10),oc.id);
        txn(d,9500,"home","w_cash","نت البيت",day(7,10,0),"");
        txn(d,5500,"coffee","w_cash","قهوة",day(6,9,15),"");
        txn(d,3500,"food","w_cash","أكل بيت",day(5,20,0),"");
        txn(d,6000,"transport","w_vodafone","تاكسي",day(4,22,30),"");
        txn(d,2500,"food","w_cash","فطار",day(3,8,45),"");
        // شهور فاتت
        for(int i=1;i<=3;i++){ txnBack(d,15000,"home","w_cash","نتفليكس",i,3); txnBack(d,9500,"home","w_cash","نت البيت",i,7); }
        for(int i=3;i<=5;i++) txnBack(d,30000,"fun","w_cash","اشتراك جيم",i,15);
        // الشهر اللي فات
        txnLastMonth(d,50000,"food","w_cash","أكل الشهر اللي فات",12);
        txnLastMonth(d,20000,"transport","w_cash","مواصلات الشهر اللي فات",9);
        // التزامات
        Commitment c1=new Commitment(); c1.id="c_fridge"; c1.title="قسط التلاجة"; c1.person="محمود"; c1.dir=Data.DIR_OWE; c1.monthly=5000; c1.remaining=4; c1.total=8; c1.nextDue=day(25,12,0); d.commitments.add(c1);
        Commitment c2=new Commitment(); c2.id="c_loan"; c2.title="سلفة"; c2.person="أحمد"; c2.dir=Data.DIR_OWED; c2.monthly=10000; c2.remaining=2; c2.total=3; c2.nextDue=day(28,12,0); d.commitments.add(c2);
        // هدف
        Goal g=new Goal(); g.id="goal_bike"; g.name="موتوسيكل"; g.target=2500000; g.saved=600000; g.months=8; d.goals.add(g);
        // جمعية
        Jamaeya j=new Jamaeya(); j.id="j_work"; j.name="جمعية الشغل"; j.monthly=50000; j.myTurn=4; j.myPaid=3; j.startMonth=Calc.startOfMonth(day(1,12,0));
        j.members.add("سمير"); j.members.add("هشام"); j.members.add("منى"); j.members.add("كريم"); j.members.add("سارة"); j.members.add("طارق");
        // paidThisMonth stores member names as plain strings, two of the six here.
        j.paidThisMonth.add("هشام"); j.paidThisMonth.add("منى"); d.jamaeyat.add(j);
        return d;
    }
    /**
     * Dates the expense on the given day at noon of the current month, then passes a negative
     * count to Calc.addMonths to move it monthsBack months earlier; day clamps the day to the
     * current month's length before the shift.
     */
    private static void txnBack(Data d,long a,String catId,String wallet,String note,int monthsBack,int day){
        Txn t=new Txn(); t.id=newId("t"); t.amount=a; t.type=Data.T_EXPENSE; t.catId=catId; t.walletId=wallet; t.note=note;
        t.date=Calc.addMonths(day(day,12,0), -monthsBack); d.txns.add(t);
    }
    /**
     * Same as txnBack with monthsBack fixed at 1.
     */
    private static void txnLastMonth(Data d,long a,String catId,String wallet,String note,int day){
        Txn t=new Txn(); t.id=newId("t"); t.amount=a; t.type=Data.T_EXPENSE; t.catId=catId; t.walletId=wallet; t.note=note;
        t.date=Calc.addMonths(day(day,12,0), -1); d.txns.add(t);
    }
    private static void setBudget(Data d,String catId,long b){ Category c=d.cat(catId); if(c!=null) c.budget=b; }
    /**
     * Unlike txnBack, takes an absolute timestamp and an occasion id; every transaction made here
     * is an expense of type 0.
     */
    private static void txn(Data d,long a,String catId,String wallet,String note,long date,String eventId){
        Txn t=new Txn(); t.id=newId("t"); t.amount=a; t.type=Data.T_EXPENSE; t.catId=catId; t.walletId=wallet; t.note=note; t.date=date; t.eventId=eventId; d.txns.add(t);
    }
    public static long day(int dayOfMonth,int h,int min){
        // Uses the current month and year in the default time zone and zeroes seconds and
        // milliseconds. The day is clamped to the month length, so day(31,12,0) in a 30-day month
        // gives the 30th at noon instead of rolling into the next month.
        Calendar c=Calendar.getInstance(); c.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY,h); c.set(Calendar.MINUTE,min); c.set(Calendar.SECOND,0); c.set(Calendar.MILLISECOND,0);
        return c.getTimeInMillis();
    }

    // ===== تصدير/استيراد بيانات البيت =====
    public static JSONObject houseToJson(Data d) throws Exception{
        JSONObject o=new JSONObject();
        // The app, kind and version fields mark the export, and houseFromJson checks only kind;
        // member ids are not written.
        o.put("app","masrofy"); o.put("kind","house"); o.put("version",1);
        o.put("name", d.house.name); o.put("monthly", d.house.monthly);
        JSONArray arr=new JSONArray();
        for(Member m:d.house.members){
            JSONObject x=new JSONObject();
            x.put("name",m.name); x.put("share",m.share); x.put("paid",m.paid); arr.put(x);
        }
        o.put("members", arr); return o;
    }
    public static boolean houseFromJson(Data d,JSONObject o) throws Exception{
        // Rejects null input, another kind, a missing members array or a member that is not an
        // object before touching d, so a false result leaves the house unchanged.
        if(o==null || !"house".equals(o.optString("kind"))) return false;
        JSONArray arr=o.optJSONArray("members"); if(arr==null) return false;
        for(int i=0;i<arr.length();i++) if(arr.optJSONObject(i)==null) return false;
        // A missing name falls back to the default house name and a missing monthly to 0; existing
        // members are then discarded and replaced.
        d.house.name=o.optString("name","بيتنا"); d.house.monthly=o.optLong("monthly");
        d.house.members.clear();
        for(int i=0;i<arr.length();i++){
            JSONObject x=arr.getJSONObject(i); Member m=new Member();
            // Each imported member gets a fresh id because the export carries none; non-object
            // entries were refused above, before anything was changed.
            m.id=newId("m_"); m.name=x.optString("name"); m.share=x.optLong("share"); m.paid=x.optLong("paid");
            d.house.members.add(m);
        }
        return true;
    }

    // ===== JSON للحفظ =====
    public static JSONObject toJson(Data d) throws Exception{
        JSONObject o=new JSONObject();
        JSONObject s=new JSONObject();
        // Some JSON keys differ from the model fields: cat for catId, due for nextDue, turn for
        // myTurn, paidNow for paidThisMonth. fromJson must use the same keys, or stored values are
        // lost on the next load.
        s.put("theme", d.settings.theme); s.put("intro", d.settings.introSeen); s.put("demo", d.settings.demo);
        s.put("ramadan", d.settings.ramadan);
        // Null pin values are written as empty strings, and fromJson reads them back as empty
        // strings, not null.
        s.put("pinHash", d.settings.pinHash==null?"":d.settings.pinHash);
        s.put("pinSalt", d.settings.pinSalt==null?"":d.settings.pinSalt);
        s.put("voiceReport", d.settings.voiceReport); o.put("settings", s);
        JSONArray arr=new JSONArray();
        for(Wallet w:d.wallets){ JSONObject x=new JSONObject(); x.put("id",w.id); x.put("name",w.name); x.put("kind",w.kind); x.put("opening",w.opening); arr.put(x);}
        o.put("wallets",arr);
        arr=new JSONArray();
        for(Category c:d.cats){ JSONObject x=new JSONObject(); x.put("id",c.id); x.put("name",c.name); x.put("icon",c.icon); x.put("color",c.color); x.put("budget",c.budget); x.put("order",c.order); arr.put(x);}
        o.put("cats",arr);
        arr=new JSONArray();
        // Other string fields such as eventId or note are put as they are; org.json drops a key
        // whose value is null, and optString in fromJson then yields an empty string, so null
        // comes back as empty.
        for(Txn t:d.txns){ JSONObject x=new JSONObject(); x.put("id",t.id); x.put("amount",t.amount); x.put("type",t.type); x.put("cat",t.catId); x.put("wallet",t.walletId); x.put("to",t.toWallet); x.put("note",t.note); x.put("event",t.eventId); x.put("person",t.person); x.put("date",t.date); x.put("photo",t.photo==null?"":t.photo); arr.put(x);}
        o.put("txns",arr);
        arr=new JSONArray();
        for(Commitment c:d.commitments){ JSONObject x=new JSONObject(); x.put("id",c.id); x.put("title",c.title); x.put("person",c.person); x.put("dir",c.dir); x.put("monthly",c.monthly); x.put("remaining",c.remaining); x.put("total",c.total); x.put("due",c.nextDue); arr.put(x);}
        o.put("commitments",arr);
        arr=new JSONArray();
        for(Jamaeya j:d.jamaeyat){ JSONObject x=new JSONObject(); x.put("id",j.id); x.put("name",j.name); x.put("monthly",j.monthly); x.put("turn",j.myTurn); x.put("paid",j.myPaid); x.put("start",j.startMonth); x.put("note",j.note);
            JSONArray ma=new JSONArray(); for(String m:j.members) ma.put(m); x.put("members",ma); JSONArray pa=new JSONArray(); for(String p:j.paidThisMonth) pa.put(p); x.put("paidNow",pa);
            arr.put(x);}
        o.put("jamaeyat",arr);
        arr=new JSONArray();
        for(Occasion oc:d.occasions){ JSONObject x=new JSONObject(); x.put("id",oc.id); x.put("name",oc.name); x.put("kind",oc.kind); x.put("target",oc.target); x.put("date",oc.date); arr.put(x);}
        o.put("occasions",arr);
        // smsHandled is stored as a plain array of strings.
        arr=new JSONArray(); for(String id:d.smsHandled) arr.put(id); o.put("smsHandled",arr);
        arr=new JSONArray();
        for(Recurring r:d.recurrings){ JSONObject x=new JSONObject(); x.put("id",r.id); x.put("title",r.title); x.put("cat",r.catId); x.put("amount",r.amount); x.put("last",r.lastDate); x.put("active",r.active); arr.put(x);}
        o.put("recurrings",arr);
        arr=new JSONArray();
        for(Goal g:d.goals){ JSONObject x=new JSONObject(); x.put("id",g.id); x.put("name",g.name); x.put("target",g.target); x.put("saved",g.saved); x.put("months",g.months); arr.put(x);}
        o.put("goals",arr);
        JSONObject h=new JSONObject();
        h.put("name", d.house.name); h.put("monthly", d.house.monthly);
        JSONArray hm=new JSONArray();
        // Unlike houseToJson, the saved form keeps member ids, so they survive a reload.
        for(Member m:d.house.members){ JSONObject x=new JSONObject(); x.put("id",m.id); x.put("name",m.name); x.put("share",m.share); x.put("paid",m.paid); hm.put(x); }
        h.put("members", hm); o.put("house", h);
        return o;
    }
    public static Data fromJson(JSONObject o) throws Exception{
        Data d=new Data();
        JSONObject s=o.optJSONObject("settings");
        // Every section is optional: a missing settings object leaves the Data defaults in place,
        // and inside it theme defaults to 1 and the flags to false.
        if(s!=null){ d.settings.theme=s.optInt("theme",1); d.settings.introSeen=s.optBoolean("intro",false); d.settings.demo=s.optBoolean("demo",false); d.settings.ramadan=s.optBoolean("ramadan",false);
            d.settings.pinHash=s.optString("pinHash",""); d.settings.pinSalt=s.optString("pinSalt",""); d.settings.voiceReport=s.optBoolean("voiceReport",false); }
        JSONArray arr=o.optJSONArray("wallets");
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Wallet w=new Wallet(); w.id=x.optString("id"); w.name=x.optString("name"); w.kind=x.optInt("kind"); w.opening=x.optLong("opening"); d.wallets.add(w);}
        arr=o.optJSONArray("cats");
        // A missing icon or color falls back to dots and a fixed color; missing numbers read as 0.
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Category c=new Category(); c.id=x.optString("id"); c.name=x.optString("name"); c.icon=x.optString("icon","dots"); c.color=x.optInt("color",0xFF2ED89C); c.budget=x.optLong("budget"); c.order=x.optInt("order"); d.cats.add(c);}
        arr=o.optJSONArray("txns");
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Txn t=new Txn(); t.id=x.optString("id"); t.amount=x.optLong("amount"); t.type=x.optInt("type"); t.catId=x.optString("cat"); t.walletId=x.optString("wallet"); t.toWallet=x.optString("to"); t.note=x.optString("note"); t.eventId=x.optString("event"); t.person=x.optString("person"); t.date=x.optLong("date"); t.photo=x.optString("photo",""); d.txns.add(t);}
        arr=o.optJSONArray("commitments");
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Commitment c=new Commitment(); c.id=x.optString("id"); c.title=x.optString("title"); c.person=x.optString("person"); c.dir=x.optInt("dir"); c.monthly=x.optLong("monthly"); c.remaining=x.optInt("remaining"); c.total=x.optInt("total"); c.nextDue=x.optLong("due"); d.commitments.add(c);}
        arr=o.optJSONArray("jamaeyat");
        // myTurn defaults to 1 when absent; the other numbers default to 0.
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Jamaeya j=new Jamaeya(); j.id=x.optString("id"); j.name=x.optString("name"); j.monthly=x.optLong("monthly"); j.myTurn=x.optInt("turn",1); j.myPaid=x.optInt("paid"); j.startMonth=x.optLong("start"); j.note=x.optString("note");
            JSONArray ma=x.optJSONArray("members"); if(ma!=null) for(int k=0;k<ma.length();k++) j.members.add(ma.getString(k));
            JSONArray pa=x.optJSONArray("paidNow"); if(pa!=null) for(int k=0;k<pa.length();k++) j.paidThisMonth.add(pa.getString(k));
            d.jamaeyat.add(j);}
        arr=o.optJSONArray("occasions");
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Occasion oc=new Occasion(); oc.id=x.optString("id"); oc.name=x.optString("name"); oc.kind=x.optInt("kind"); oc.target=x.optLong("target"); oc.date=x.optLong("date"); d.occasions.add(oc);}
        arr=o.optJSONArray("smsHandled");
        if(arr!=null) for(int i=0;i<arr.length();i++) d.smsHandled.add(arr.getString(i));
        arr=o.optJSONArray("recurrings");
        // A recurring entry without active is treated as active, and one without cat goes to
        // other.
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Recurring r=new Recurring(); r.id=x.optString("id"); r.title=x.optString("title"); r.catId=x.optString("cat","other"); r.amount=x.optLong("amount"); r.lastDate=x.optLong("last"); r.active=x.optBoolean("active",true); d.recurrings.add(r);}
        arr=o.optJSONArray("goals");
        // months defaults to 6 when absent.
        if(arr!=null) for(int i=0;i<arr.length();i++){ JSONObject x=arr.getJSONObject(i); Goal g=new Goal(); g.id=x.optString("id"); g.name=x.optString("name"); g.target=x.optLong("target"); g.saved=x.optLong("saved"); g.months=x.optInt("months",6); d.goals.add(g);}
        JSONObject hObj=o.optJSONObject("house");
        if(hObj!=null){ d.house.name=hObj.optString("name","بيتنا"); d.house.monthly=hObj.optLong("monthly");
            JSONArray hm=hObj.optJSONArray("members");
            if(hm!=null) for(int i=0;i<hm.length();i++){ JSONObject x=hm.getJSONObject(i); Member m=new Member(); m.id=x.optString("id"); m.name=x.optString("name"); m.share=x.optLong("share"); m.paid=x.optLong("paid"); d.house.members.add(m); }
        }
        // Guarantees at least one wallet, a fallback w_cash with default kind and opening that
        // matches the id seedDefaults uses.
        if(d.wallets.isEmpty()){ Wallet w=new Wallet(); w.id="w_cash"; w.name="كاش"; d.wallets.add(w); }
        // With no stored categories, the full default list comes from a fresh seedDefaults, so
        // every budget starts at zero.
        if(d.cats.isEmpty()) d.cats=seedDefaults().cats;
        return d;
    }
}
