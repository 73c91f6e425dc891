/*
 * Holds app-wide state in static fields, plus the helpers that fill and read it.
 * applicationDidFinishLaunching must run first. It stores the Context that every asset, file and
 * network helper uses. It also reads the bundled plist config into colors, about text, the
 * quick-calculator flag and the guideline list, and creates the empty sync and update-check lists.
 * loadGuidelineWithTag then parses one guideline's XML asset into the guideline and guidelineAbout
 * maps, the per-section NodeLists and the ordered tab list, replacing the guideline loaded before.
 * addToSyncQueue, getContentsForFilename and isFilenameCached build paths from the tag of that
 * loaded guideline, so one must have been loaded before they are called.
 */
package org.evmera.CWC;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MDGuideline
{
	
	/**
	 * Guards one-time setup: applicationDidFinishLaunching runs its body only while this is true,
	 * and MainActivity clears it after its first onCreate.
	 */
	public static Boolean intialLaunch = true;
	public static String mainColor;
	public static String alternateColor;
	public static boolean quickCalculators;
	public static String mainAbout;
		
	/**
	 * Tab keys in the document order of the guideline's top-level sections, one per section that
	 * has at least one child node; text nodes count as children too.
	 */
	public static ArrayList<String> guidelineTabs;
	/**
	 * Tags whose index.xml is still awaited; syncQueueItemFinishedWithFilenameForGuidelineTag
	 * moves a finished tag from here to guidelineTagsMarkedLatest.
	 */
	public static ArrayList<String> guidelineTagsRequiringUpdateCheck;
	public static ArrayList<String> guidelineTagsMarkedUpdated;
	public static ArrayList<String> guidelineTagsMarkedLatest;
	/**
	 * The three sync-queue lists are parallel: addToSyncQueueWithFilenameForGuidelineTag appends
	 * to all three together, so entry i of each describes the same queued download.
	 */
	public static ArrayList<String> syncQueueFilenames;
	public static ArrayList<String> syncQueuePaths;
	public static ArrayList<String> syncQueueGuidelineTags;

	/**
	 * Child nodes of each top-level section of the loaded guideline; a field keeps its previous
	 * value when a newly loaded guideline lacks that section.
	 */
	public static NodeList guidelineVideoNodes;
	public static NodeList guidelineChapterNodes;
	public static NodeList guidelineCalculatorNodes;
	public static NodeList guidelineAlgorithmNodes;
	public static NodeList guidelineDrugNodes;
	public static NodeList guidelineTrialNodes;
	public static NodeList guidelineReferencesNodes;
	public static NodeList guidelineDocumentNodes;
	
	public static Node guidelineChapterNode;

	/**
	 * Header values keyed by element name; an absent element gives an empty string, since the
	 * XPath string value of an empty node-set is empty.
	 */
	public static Map<String, String> guideline;
	public static Map<String, String> guidelineAbout;
	
	public static NSDictionary mdGuidelineConfig;
	/**
	 * Entries of the config's guidelineList array, each an NSDictionary that MainActivity reads
	 * for lang, tag, title, year and version.
	 */
	public static NSObject[] guidelineList;
	public static Context mainContext;

	public static void applicationDidFinishLaunching(Context context) {
		// Later calls do nothing until intialLaunch is cleared, so the first Context and the
		// existing queues stay in place.
		if (intialLaunch == true) {
			
			mainContext = context;
			
			// Load config plist
			try {
				InputStream is = mainContext.getResources().openRawResource(R.raw.mdguidelineconfig);
				// A failed parse is caught here and leaves mdGuidelineConfig as it was.
				mdGuidelineConfig = (NSDictionary) PropertyListParser.parse(is);
			} catch (Exception e ) {
				// Todo: handle error
			}
			
			// Colors
			mainColor = mdGuidelineConfig.get("mainColor").toString();
			alternateColor = mdGuidelineConfig.get("alternateColor").toString();
			
			// About
			mainAbout = mdGuidelineConfig.get("mainAbout").toString();
			
			// Quick calculators
			NSNumber bool = (NSNumber)mdGuidelineConfig.get("quickCalculators");
			// The cast requires quickCalculators to be a plist boolean or number.
			quickCalculators = bool.boolValue();
			
            // Guideline list
            if (guidelineList == null) {
            	// Kept when already set, so running setup again does not replace the list.
            	guidelineList = ((NSArray)mdGuidelineConfig.objectForKey("guidelineList")).getArray();
            }
            
            // Update checks and sync queue
            guidelineTagsRequiringUpdateCheck = new ArrayList<String>();
            guidelineTagsMarkedUpdated = new ArrayList<String>();
            guidelineTagsMarkedLatest = new ArrayList<String>();
            syncQueueFilenames = new ArrayList<String>();
            syncQueuePaths = new ArrayList<String>();
            syncQueueGuidelineTags = new ArrayList<String>();
		}
	}
	
	
	/**
	 * Returns false when the asset text cannot be read or parsed; an XPath error is only printed
	 * and the result stays true, with the maps filled up to that point.
	 */
	public static Boolean loadGuidelineWithTag(String tag){
		
		// Factory
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		}
		
		// XML
		String xml = stringWithContentsOfAssetFile(tag + ".xml");
		
		// Evaluator
		try {
			// getBytes uses the platform default charset, the same one
			// stringWithContentsOfAssetFile used to decode the bytes.
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			Document xmlDocument = builder.parse(is);
		    XPath xPath =  XPathFactory.newInstance().newXPath();
		    
		    guideline = new HashMap<String, String>();
		    
		    guideline.put("tag", xPath.compile("/guideline/tag").evaluate(xmlDocument));
		    guideline.put("title", xPath.compile("/guideline/title").evaluate(xmlDocument));
		    guideline.put("publisher", xPath.compile("/guideline/publisher").evaluate(xmlDocument));
		    guideline.put("version", xPath.compile("/guideline/version").evaluate(xmlDocument));
		    guideline.put("versionCode", xPath.compile("/guideline/versionCode").evaluate(xmlDocument));
		    guideline.put("year", xPath.compile("/guideline/year").evaluate(xmlDocument));
		    
		    guidelineAbout = new HashMap<String, String>();
		    
		    // These four values are copied from guideline instead of being queried again.
		    guidelineAbout.put("title", guideline.get("title"));
		    guidelineAbout.put("publisher", guideline.get("publisher"));
		    guidelineAbout.put("version", guideline.get("version"));
		    guidelineAbout.put("versionCode", guideline.get("versionCode"));
		    
		    guidelineAbout.put("logo", xPath.compile("/guideline/about/logo").evaluate(xmlDocument));
		    guidelineAbout.put("mainCredits", xPath.compile("/guideline/about/mainCredits").evaluate(xmlDocument));
		    guidelineAbout.put("extendedCredits", xPath.compile("/guideline/about/extendedCredits").evaluate(xmlDocument));
		    guidelineAbout.put("disclaimer", xPath.compile("/guideline/about/disclaimer").evaluate(xmlDocument));
		    guidelineAbout.put("copyright", xPath.compile("/guideline/about/copyright").evaluate(xmlDocument));
		    
		    // Tabs
		    guidelineTabs = new ArrayList<String>();
		    // The query returns element children in document order, so tab order follows the XML;
		    // for example, references placed before videos gives the tabs references, videos.
		    NodeList nodeList =  (NodeList) xPath.compile("/guideline/*").evaluate(xmlDocument, XPathConstants.NODESET);
		    for (int i = 0; i < nodeList.getLength(); i++) {
		    	Node item = nodeList.item(i);
		    	if (item.getNodeName().equals("videos")) {
		    		guidelineVideoNodes = item.getChildNodes();
		    		if (guidelineVideoNodes.getLength() > 0) {
		    			guidelineTabs.add("videos");
		    		}
		    	} else if (item.getNodeName().equals("chapters")) {
		    		guidelineChapterNodes = item.getChildNodes();
		    		if (guidelineChapterNodes.getLength() > 0) {
		    			// The chapters section appears under the tab key summary.
		    			guidelineTabs.add("summary");
		    		}
		    	} else if (item.getNodeName().equals("calculators")) {
		    		guidelineCalculatorNodes = item.getChildNodes();
		    		if (guidelineCalculatorNodes.getLength() > 0) {
		    			guidelineTabs.add("calculators");
		    		}
		    	} else if (item.getNodeName().equals("algorithms")) {
		    		guidelineAlgorithmNodes = item.getChildNodes();
		    		if (guidelineAlgorithmNodes.getLength() > 0) {
		    			guidelineTabs.add("algorithms");
		    		}
		    	} else if (item.getNodeName().equals("drugs")) {
		    		guidelineDrugNodes = item.getChildNodes();
		    		if (guidelineDrugNodes.getLength() > 0) {
		    			guidelineTabs.add("drugs");
		    		}
		    	} else if (item.getNodeName().equals("trials")) {
		    		guidelineTrialNodes = item.getChildNodes();
		    		if (guidelineTrialNodes.getLength() > 0) {
		    			guidelineTabs.add("trials");
		    		}
		    	} else if (item.getNodeName().equals("references")) {
		    		guidelineReferencesNodes = item.getChildNodes();
		    		if (guidelineReferencesNodes.getLength() > 0) {
		    			guidelineTabs.add("references");
		    		}
		    	} else if (item.getNodeName().equals("documents")) {
		    		guidelineDocumentNodes = item.getChildNodes();
		    		if (guidelineDocumentNodes.getLength() > 0) {
		    			// The documents section appears under the tab key library.
		    			guidelineTabs.add("library");
		    		}
		    	}
		    }
		    
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Example: 3725 gives hr 1, min 2, sec 5 and "01:02:05"; 125 gives "02:05"; 45 gives "45s".
	 * Hours do not wrap, so 90000 gives "25:00:00".
	 */
	public static String formatSeconds(int seconds) {
        // Format seconds
        int sec = (seconds % 60);
        int min = ((seconds/60) % 60);
        int hr = ((seconds/60)/ 60);
        
        String time = "";
        if (hr > 0) {
            time = time + String.format("%02d", hr) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
        } else if (min > 0) {
            time = time + String.format("%02d", min) + ":" + String.format("%02d", sec);
        } else {
            time = time + String.format("%02ds", sec);
        }
        
        return time;
    }
	
	/**
	 * Returns the per-tag directory inside the app-private MDGuideline directory, creating each
	 * level when absent; the mkdir results are ignored.
	 */
	public static File fileForGuidelineTag(String guidelineTag) {
        Log.v("MDGuideline", "fileForGuidelineTag: " + guidelineTag);
        
        File directory = mainContext.getDir("MDGuideline", Context.MODE_PRIVATE);
        if (!directory.exists()) {
        	directory.mkdir();
        }

        directory = new File(directory, guidelineTag);
        if (!directory.exists()) {
        	directory.mkdir();
        }
        
        return directory;
    }
	
	/**
	 * Queues a download only while a network is connected; otherwise the request is dropped, not
	 * deferred. The remote path uses the loaded guideline's tag, while guidelineTag is only
	 * recorded in syncQueueGuidelineTags.
	 */
	public static void addToSyncQueueWithFilenameForGuidelineTag(String filename, String guidelineTag) {

        if (internetAvailable() == true) {
        	
            String tmpPath = "https://guidelines.example/data/mdguideline/" + guideline.get("tag") + "/" + filename;
            
            // Only add if not already added        
            if (!syncQueuePaths.contains(tmpPath)) {
                syncQueueGuidelineTags.add(guidelineTag);
                syncQueueFilenames.add(filename);
                syncQueuePaths.add(tmpPath);
            }
            
        }
    }
	
	/**
	 * Other filenames, and tags not awaiting a check, leave every list unchanged.
	 */
	public static void syncQueueItemFinishedWithFilenameForGuidelineTag(String filename, String guidelineTag) {
        // If index file, check if checking for update is still required:
        if (filename.equals("index.xml") && guidelineTagsRequiringUpdateCheck.contains(guidelineTag)) {
            // Remove from list of guidelines requiring update check
            for (int i=0; i < guidelineTagsRequiringUpdateCheck.size(); i++) {
                if (guidelineTagsRequiringUpdateCheck.get(i).equals(guidelineTag)) {
                    // Removing by index is fine here because the break ends the loop before the
                    // shifted indices are visited; a tag listed twice stays pending once.
                    guidelineTagsRequiringUpdateCheck.remove(i);
                    break;
                }
            }
            // Add to list of guidelines marked latest
            guidelineTagsMarkedLatest.add(guidelineTag);
        }
    }
	
	/**
	 * Reads the whole asset in one read into a buffer sized by available(). Any IOException,
	 * including a missing file, is printed and an empty string is returned.
	 */
	public static String stringWithContentsOfAssetFile(String inputFileName) {

		Log.v("MDGuideline", "stringWithContentsOfAssetFile: " + inputFileName);
        
		String string = "";
        try {
            InputStream is = mainContext.getAssets().open(inputFileName);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decoded with the platform default charset.
            string = new String(buffer);

        } catch (IOException ex) {
            System.out.println(ex);
        }
        
		return string;
	}
	
	   /**
	    * Decodes as UTF-8 line by line. Every line, including the last, ends with "\n", and "\r\n"
	    * line endings become "\n". A failed read is thrown on, so no partial text is returned. The
	    * stream is closed even when a read fails.
	    */
	   private static String convertStreamToString(InputStream is) throws IOException {
	    	
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        StringBuilder sb = new StringBuilder();

	        String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	throw e;
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
	        }

	        return sb.toString();
	    }
	
	/**
	 * Returns the response body as text, or an empty string when the URL is malformed or the
	 * connection or read fails; both failures are only logged.
	 */
	private static String stringWithContentsOfURL(String inputFileURLString) {

      Log.v("MDGuideline", "stringWithContentsOfURL: " + inputFileURLString);
      
      String string = "";
  	
      try {
      	URL url = new URL(inputFileURLString);
			URLConnection conn = url.openConnection();
			InputStream in = conn.getInputStream();
	    	// convertStreamToString closes the stream, also when the read fails.
	    	string = convertStreamToString(in);
      } catch (MalformedURLException e) {
      	Log.v("MDGuideline", "MALFORMED URL EXCEPTION");
      } catch (IOException e) {
           Log.e("MDGuideline", e.getMessage(), e);
      } 
      
      return string;
	}
	
	/**
	 * Looks first in the app files directory, not the per-tag directory from fileForGuidelineTag,
	 * and goes to the network only when that copy is missing, unreadable or empty.
	 */
	public static String getContentsForFilename(String filename) {
        Log.v("MDGuideline", "getContentsForFilename: " + filename);
        
        // Try local disk cache
        String result = "";
        try {
            InputStream inputStream = mainContext.openFileInput(filename);
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String inputString;
            
            while ((inputString = inputReader.readLine()) != null) {
                // Lines are rejoined with "\n", so "\r\n" endings become "\n" and the result
                // always ends with a newline.
                stringBuffer.append(inputString + "\n");
            }
            inputReader.close();
            
            result = stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // An empty cached file counts as absent and is fetched again.
        if (result.equals("")) {
            // Not available on disk. Fetch from server
            String tmpURL = "https://guidelines.example/data/mdguideline/" + guideline.get("tag") + "/" + filename;
            result = stringWithContentsOfURL(tmpURL);
        }
        
        return result;
    }
	
	/**
	 * Checks the per-tag directory of the currently loaded guideline.
	 */
	public static Boolean isFilenameCached(String filename) {
        Log.v("MDGuideline", "isFilenameCached: " + filename);
        
        return isFilenameCachedForGuidelineTag(filename, guideline.get("tag"));
    }
	
	/**
	 * Tests existence only, so a zero-length file counts as cached.
	 */
	public static Boolean isFilenameCachedForGuidelineTag(String filename, String guidelineTag) {
        File tmpDir = fileForGuidelineTag(guidelineTag);
        File file = new File(tmpDir, filename);
        return file.exists();
    }
	
	public static String cachedPathForFilename(String filename) {
        // The name is returned as given, with no directory added.
        return filename;
    }
	
	/**
	 * True only when an active network exists and reports itself connected; it reads mainContext,
	 * so setup must already have run.
	 */
	public static boolean internetAvailable()
    {

		ConnectivityManager cm = (ConnectivityManager) mainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
    }
}
