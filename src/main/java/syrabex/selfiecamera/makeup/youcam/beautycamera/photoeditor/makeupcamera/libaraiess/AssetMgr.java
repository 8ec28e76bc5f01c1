/*
 * Keeps three asset categories, selected by index 0 for stickers, 1 for backgrounds and 2 for
 * frames. For each category it parses a dash-separated tab config, keeps only the tabs whose
 * resource folder holds files, and saves the config through PrefSave. It also keeps a list of
 * recently used stickers in a binary file. All state is static, so init (or reset) must run before
 * the tab getters return anything. The object from getInstance carries no state of its own.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.libaraiess;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


public class AssetMgr {

	static public String logTag = "AssetMgr";

	public static AssetMgr instance = null;
	public static AssetMgr getInstance(){
		if(instance==null) instance = new AssetMgr();
		return instance;
	}

	static private String stickerConfigKey = "AssetMgr_Sticker_Config";
	static private String backgrdConfigKey = "AssetMgr_Backgrd_Config";
	static private String frameConfigKey = "AssetMgr_Frame_Config";
	
	/**
	 * Entries are "folder/file" strings in insertion order, oldest first; this list mirrors the
	 * contents of sticker.bin.
	 */
	static private List<String> usedStickers = new ArrayList<String>();
	
	/**
	 * After a successful setStickerConfig this count equals the size of both parallel lists, whose
	 * i-th entries describe the same tab.
	 */
	static private int stickerTabCnt = 0;
	static private List<String> stickerSuffs = new ArrayList<String>();
	static private List<String> stickerNames = new ArrayList<String>();
	
	static private int backgrdTabCnt = 0;
	static private List<String> backgrdSuffs = new ArrayList<String>();
	static private List<String> backgrdNames = new ArrayList<String>();

	static private int frameTabCnt = 0;
	static private List<String> frameSuffs = new ArrayList<String>();
	static private List<String> frameNames = new ArrayList<String>();


	/**
	 * Each category falls back to its built-in default when the saved config is null or empty. One
	 * outer try wraps all three steps, so an exception thrown outside the set*Config calls skips
	 * the remaining categories.
	 */
	public static void init(){
		Log.d(logTag, "# AssetMgr::init ...");
		try{


			// init sticker config
			String stickers = PrefSave.getStr(AssetMgr.stickerConfigKey);
			if(stickers==null || stickers.isEmpty()){

				// Example: count 6 gives suffixes hot, decorate, vatin, cute, character and basic,
				// then names Popular through Classic, which is exactly 1+6*2=13 parts.
				stickers = "6-hot-decorate-vatin-cute-character-basic-Popular-Decorate-Lovely-Cute deco-Character-Classic";
			}
			setStickerConfig(stickers);


			// init backgrd config
			String backGrounds = PrefSave.getStr(AssetMgr.backgrdConfigKey);
			if(backGrounds==null || backGrounds.isEmpty()){
				backGrounds = "3-new-vatin-basic-Popular-Lovely-Classic";
			}
			setBackgrdConfig(backGrounds);

			
			// init frame config
			String frames = PrefSave.getStr(AssetMgr.frameConfigKey);
			if(frames==null || frames.isEmpty()){
				frames = "3-lov-new-basic-Lovely-Popular-Classic";
			}
			setFrameConfig(frames);
						
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Blanking the stored keys makes init fall back to the defaults and re-run the folder checks.
	 */
	public static void reset(){
		PrefSave.setStr(AssetMgr.stickerConfigKey, "");
		PrefSave.setStr(AssetMgr.backgrdConfigKey, "");
		PrefSave.setStr(AssetMgr.frameConfigKey, "");
		init();
	}
	
	
	/**
	 * Any idx other than 0, 1 or 2 yields 0.
	 */
	public static int getTabCnt(int idx){		
		int totalTab = 0;		
		if(idx==0) totalTab = stickerTabCnt;
		else if(idx==1) totalTab = backgrdTabCnt;
		else if(idx==2) totalTab = frameTabCnt;
		return totalTab;
	}
	/**
	 * An unknown idx, or a tabIdx out of range (the IndexOutOfBoundsException is caught), falls
	 * through to "basic".
	 */
	public static String getTabSuff(int idx, int tabIdx){
		try{
			if(idx==0) return stickerSuffs.get(tabIdx);
			else if(idx==1) return backgrdSuffs.get(tabIdx);
			else if(idx==2) return frameSuffs.get(tabIdx);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "basic";
	}
	public static String getTabName(int idx, int tabIdx){
		try{
			if(idx==0) return stickerNames.get(tabIdx);
			else if(idx==1) return backgrdNames.get(tabIdx);
			else if(idx==2) return frameNames.get(tabIdx);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "basic";
	}
	
	/**
	 * Returns the live static list rather than a copy, so a later set*Config call clears and
	 * refills what the caller holds; an unknown idx returns null.
	 */
	public static List<String> getTabSuffs(int idx){
		List<String> suffs = null;
		try{
			if(idx==0) suffs = stickerSuffs;
			else if(idx==1) suffs = backgrdSuffs;
			else if(idx==2) suffs = frameSuffs;
		}catch(Exception e){
			e.printStackTrace();
		}
		return suffs;
	}
	public static List<String> getTabNames(int idx){
		List<String> names = null;
		try{
			if(idx==0) names = stickerNames;
			else if(idx==1) names = backgrdNames;
			else if(idx==2) names = frameNames;
		}catch(Exception e){
			e.printStackTrace();
		}
		return names;
	}
	
	/**
	 * The first matching prefix wins, so order matters: "vatin" is caught before the later
	 * "vale"/"vatin" branch, and "new" maps to Natural before "nat" is tried. An unmatched name
	 * comes back unchanged, e.g. "lovely" gives "Lovely" but "zzz" stays "zzz"; a null name fails
	 * inside the try and null is returned.
	 */
	public static String getTabName(String name){
		try{
			if(name.startsWith("bas")) name = "Classic";
			else if(name.startsWith("mag")) name = "Magazine";
			else if(name.startsWith("new")) name = "Natural";
			else if(name.startsWith("halo")) name = "Halloween";
			else if(name.startsWith("grid")) name = "Grids";
			else if(name.startsWith("thesun")) name = "Des. the Sun";
			else if(name.startsWith("pip")||name.startsWith("pop")) name = "Popular";
			else if(name.startsWith("frm")) name = "Frames";
			else if(name.startsWith("baby")) name = "Holiday";
			else if(name.startsWith("vatin")) name = "Lovely";
			else if(name.startsWith("fun")) name = "Funny";
			else if(name.startsWith("tex")) name = "Texture";
			else if(name.startsWith("xmas")) name = "Xmas";
			else if(name.startsWith("cute")) name = "Cutes";
			else if(name.startsWith("lov")) name = "Lovely";
			else if(name.startsWith("holi")) name = "Holiday";
			else if(name.startsWith("roma")) name = "Romantic";
			else if(name.startsWith("vale")||name.startsWith("vatin")) name = "Lovely";
			else if(name.startsWith("bth")) name = "Birthday";
			else if(name.startsWith("nat")) name = "Natural";
			else if(name.startsWith("tile")) name = "Tiles";
			else if(name.startsWith("hirs")) name = "HiRes";
			else if(name.startsWith("wod")) name = "Wonder";
			else if(name.startsWith("patt")) name = "Patterns";
			else if(name.startsWith("wea")) name = "Weathers";
			else if(name.startsWith("othr")) name = "Others";
			else if(name.startsWith("mor")) name = "More";
		}catch(Exception e){
			e.printStackTrace();
		}
		return name;
	}
	
	/*
	 * config format: {tabCnt}-{suff1}-...-{suffN}-{name1}-...-{nameN}
	 */
	public static void setStickerConfig(String config){
		Log.d(logTag, "# setStickerConfig cfg = "+config);
		try{			
			// Because fields are split on '-', suffixes and names cannot contain a dash, though
			// spaces such as "Cute deco" are fine.
			String[] parts = config.split("-");
			if(parts!=null){
				int index = 1;
				int tabCount = AppUtil.parseInt(parts[0]);
				// This guard keeps the two copy loops inside the array; surplus parts are ignored.
				// When the guard fails, the current tabs and the stored config stay as they were.
				if(parts.length>=1+tabCount*2){

					List<String> suffs = new ArrayList<String>();
					for(int i=0; i<tabCount; i++){
						suffs.add(parts[index]);
						index++;
					}
					List<String> names = new ArrayList<String>();
					for(int i=0; i<tabCount; i++){
						names.add(parts[index]);
						index++;
					}
					// check sticker res
					stickerTabCnt = 0;
					stickerSuffs.clear();
					stickerNames.clear();
					for(int i=0; i<tabCount; i++){
						String suff = suffs.get(i);
						String name = names.get(i);
						String resFolder = "decos_"+suff;
						// A suffix starting with "hot" is kept even when no files are found; every
						// other tab needs at least one file in "decos_"+suff. For example, an
						// empty decos_vatin drops the Lovely tab and leaves a count of 5.
						if(suff.startsWith("hot") || ResMgr.getFilesCnt(resFolder)>0){
							stickerTabCnt++;
							stickerSuffs.add(suff);
							stickerNames.add(name);
						}
					}
					// The whole config is saved, including any tabs filtered out, so a later init
					// checks them again.
					PrefSave.setStr(AssetMgr.stickerConfigKey, config);
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public static void setBackgrdConfig(String config){
		Log.d(logTag, "# setBackgrdConfig cfg = "+config);
		try{			
			String[] parts = config.split("-");
			if(parts!=null){
				int index = 1;
				int tabCount = AppUtil.parseInt(parts[0]);
				if(parts.length>=1+tabCount*2){
					
					List<String> suffs = new ArrayList<String>();
					for(int i=0; i<tabCount; i++){
						suffs.add(parts[index]);
						index++;
					}
					List<String> names = new ArrayList<String>();
					for(int i=0; i<tabCount; i++){
						names.add(parts[index]);
						index++;
					}
					// check background res
					backgrdTabCnt = 0;
					backgrdSuffs.clear();
					backgrdNames.clear();
					for(int i=0; i<tabCount; i++){
						String suff = suffs.get(i);
						String name = names.get(i);
						String resFolder = "grounds_"+suff;
						// Unlike stickers, backgrounds have no "hot" exception; every tab needs
						// files in "grounds_"+suff.
						if(ResMgr.getFilesCnt(resFolder)>0){
							backgrdTabCnt++;
							backgrdSuffs.add(suff);
							backgrdNames.add(name);
						}
					}					
					PrefSave.setStr(AssetMgr.backgrdConfigKey, config);
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public static void setFrameConfig(String config){
		Log.d(logTag, "# setFrameConfig cfg = "+config);
		try{			
			String[] parts = config.split("-");
			if(parts!=null){
				int index = 1;
				int tabCount = AppUtil.parseInt(parts[0]);
				if(parts.length>=1+tabCount*2){
					
					List<String> suffs = new ArrayList<String>();
					for(int i=0; i<tabCount; i++){
						suffs.add(parts[index]);
						index++;
					}
					List<String> names = new ArrayList<String>();
					for(int i=0; i<tabCount; i++){
						names.add(parts[index]);
						index++;
					}
					
					// check frame res
					frameTabCnt = 0;
					frameSuffs.clear();
					frameNames.clear();
					for(int i=0; i<tabCount; i++){
						String suff = suffs.get(i);
						String name = names.get(i);
						String resFolder = "frames_"+suff;
						// Frame tabs likewise need at least one file in "frames_"+suff.
						if(ResMgr.getFilesCnt(resFolder)>0){
							frameTabCnt++;
							frameSuffs.add(suff);
							frameNames.add(name);
						}
					}					
					PrefSave.setStr(AssetMgr.frameConfigKey, config);
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns true only after the entry is added and the file is written. It returns false for a
	 * duplicate, for a string without a '/' separator, or on an exception; a failed write still
	 * leaves the new entry in memory.
	 */
	public static boolean addUsedSticker(String sticker){
		Log.d(logTag, "## addUsedSticker...");
		try{
			
			// check sticker name
			String[] parts = sticker.split("/");
			if(parts!=null && parts.length>=2){
				
				int oldPos = -1;
				int sameCnt = 0;
				for(int i=0; i<usedStickers.size(); i++){
					if(usedStickers.get(i).equals(sticker)){
						return false;	// already in the list
					}
										
					// Matching is a plain string-prefix test against the folder part, and oldPos
					// records the earliest such entry.
					if(usedStickers.get(i).startsWith(parts[0])){
						if(oldPos<0) oldPos = i;
						sameCnt++;
					}
				}
				// drop the oldest entry of the same folder when too many
				if(sameCnt>10){
					usedStickers.remove(oldPos);
				}
					
				usedStickers.add(sticker);

				// The whole list is rewritten on each call as an int count followed by one
				// writeUTF string per entry, the same order loadUsedStickers reads.
				try (FileOutputStream fo = new FileOutputStream(SysHelper.saveFolder+"files/sticker.bin")) {
					DataOutputStream dos = new DataOutputStream(fo);
				
					dos.writeInt(usedStickers.size());
					for(int i=0; i<usedStickers.size(); i++){
						dos.writeUTF(usedStickers.get(i));
					}
					dos.flush();
					dos.close();
				}
				return true;
					
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return false;		
	}
	
	public static List<String> loadUsedStickers(){
		Log.d(logTag, "## loadUsedStickers...");
		try{
			// Clearing first means a missing or unreadable file yields an empty list. A file that
			// breaks mid-read keeps only the entries read before the failure.
			usedStickers.clear();
			
			try (FileInputStream fi = new FileInputStream(SysHelper.saveFolder+"files/sticker.bin")) {
				DataInputStream dis = new DataInputStream(fi);
		
				int stickerCnt = dis.readInt();
				for(int i=0; i<stickerCnt; i++){
					String sticker = dis.readUTF();
					usedStickers.add(sticker);
				}
				dis.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The returned list is the shared static one, so later addUsedSticker calls change it in
		// place.
		return usedStickers;
	}
	
}
