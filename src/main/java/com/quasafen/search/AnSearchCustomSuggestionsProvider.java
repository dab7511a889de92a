/*
 * Supplies search suggestions as a content provider. A query passes the activity-level semaphore
 * check, is routed by the URI matcher, and builds a MatrixCursor from two sources:
 * native-generated query tips, and recent searches read through the inherited query. Recent rows
 * are kept only when their stored query class equals the class reported by qclassGetJni. Every
 * native call goes through a wrapper that takes the application JNI semaphore unless
 * isJniSemaphoreHeld already reports it held. Rows are positional String arrays laid out in the
 * same order as suggestColumns.
 */
package com.quasafen.search;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.quasafen.activity.AnApplication;
import com.quasafen.activity.AnCommandActivity;

public class AnSearchCustomSuggestionsProvider extends SearchSuggestionsProvider {
    /**
     * Gates every log call in logDebug, so with false nothing is written, though callers still
     * build their message strings.
     */
    private static boolean logEnabled = false;
    /**
     * Built during static initialisation; it relies on getAuthority and on the SEARCH_SUGGEST and
     * SHORTCUT_REFRESH codes, which are compile-time constants and so ready first.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Column order is fixed: buildRow and createEmptyRow fill arrays by position, and
     * addRecentSuggestions writes index 2 (intent data) and index 4 (query) directly. Any
     * reordering must be mirrored in all three places.
     */
    private static final String[] suggestColumns = new String[]{
    	BaseColumns._ID, 
    	SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
        SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
        SearchManager.SUGGEST_COLUMN_QUERY,
        SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
        SearchManager.SUGGEST_COLUMN_ICON_1,
        SearchManager.SUGGEST_COLUMN_FLAGS
    };
    /**
     * Ten-column layout that adds TEXT_2 and ICON_2; getSuggestColumns returns the eight-column
     * layout above instead.
     */
    private static final String[] suggestColumnsWithText2 = new String[]{
    	BaseColumns._ID, 
    	SearchManager.SUGGEST_COLUMN_TEXT_1, 
    	SearchManager.SUGGEST_COLUMN_TEXT_2,		
    	SearchManager.SUGGEST_COLUMN_INTENT_DATA,
        SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
        SearchManager.SUGGEST_COLUMN_QUERY,
        SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
        SearchManager.SUGGEST_COLUMN_ICON_1,
        SearchManager.SUGGEST_COLUMN_ICON_2,
        SearchManager.SUGGEST_COLUMN_FLAGS
    };
    
	/**
	 * Same guard pattern as the other JNI wrappers: the native call runs directly when the
	 * semaphore is reported held, otherwise inside acquire/release. An interrupted acquire is
	 * printed and null is returned.
	 */
	public static String parseQueryExternal(Context ctx, String query)
    {
		String ret = null ;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				ret = strParseQueryExternalTextJni(ctx, query);				
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					ret = strParseQueryExternalTextJni(ctx, query);
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
		return ret;
	}
    
    /**
     * Wraps the exact-format native call under the JNI semaphore. addRecentSuggestions passes true
     * for bTextWoAuthority together with the class parsed from the row's TEXT_2; the result is
     * null if the acquire is interrupted.
     */
    private static String formatQueryExternalExact(Context ctx, boolean bTextWoAuthority, 
    	int qclass, String query)
    {
		String ret = null ;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				ret = strFormatQueryExternalExactJni(ctx, bTextWoAuthority,
						qclass, query);				
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					ret = strFormatQueryExternalExactJni(ctx, bTextWoAuthority,
							qclass, query);
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}

		return ret;
    }

    /**
     * Picks one of two drawable names with selectByTheme and builds its URI without the theme
     * suffix that getDrawableResourceUri appends.
     */
    private static String getDrawableUri(String resLight, String resDark)
    {
		return buildResourceUri(AnCommandActivity.selectByTheme(resLight, resDark));
	}
	
	/**
	 * Encodes the FLAGS column as "1" for true and "0" for false.
	 */
	private String boolToString(boolean bVal)
	{
		return (bVal ? "1" : "0");
	}
	
	private void addSuggestionRow(MatrixCursor cursor, String query) 
	{
		// Uses the current row count as _ID, so IDs stay contiguous even when rows are skipped.
		// For example, if the second of three suggestions yields null, the rows get IDs 0 and 1.
		Object[] a_obj = createSearchRow(cursor.getCount(), query);			
		if ( a_obj == null )	{
			logDebug("addSearchSuggestions: a_obj == null");
			return;
		}
		cursor.addRow(a_obj);
	}
	
	private void addSuggestionRows(MatrixCursor cursor,
			String[] a_s_suggest) 
	{
		// Caps tip rows at mc_cntSuggestMax. For example, 45 native suggestions yield at most 30
		// attempted rows.
		int l_max = a_s_suggest.length < mc_cntSuggestMax ? a_s_suggest.length : mc_cntSuggestMax ;
		for(int i = 0; i < l_max ; i++)
		{
			addSuggestionRow(cursor, a_s_suggest[i]);
		}
	}

	/**
	 * Shared cap of 30: it limits tip rows here and also the number of recent rows examined in
	 * addRecentSuggestions.
	 */
	private final static int mc_cntSuggestMax = 30 ;

    /**
     * Runs three native lookups for one suggestion string. It returns null, and the caller then
     * adds no row, when either the external text or the class text is null, which includes an
     * interrupted semaphore acquire.
     */
    private Object[] createSearchRow(
    	int colId, 
        String query)
    {
    	logStart("createSearchRow");
    	
        Object[] a_obj = null;
        
		String textDb = parseQueryExternal(getContext(), query);
		
		String textDisplay = parseQueryClass(getContext(), query);
		
        String icon = getSuggestionIcon(getContext(), query);
        
        boolean bOk = (textDb != null && textDisplay != null);
        
        if ( !bOk )	{
        	
        	logDebug("createSearchRow: !bOk");
        } else	{
	        // textDb becomes TEXT_1 and the raw query fills both intent data and the query column,
	        // with the search intent action.
	        a_obj = createRow(colId, "android.intent.action.SEARCH", query,
	        		textDb, textDisplay, icon);
        }
        
        logFinish("createSearchRow");
        
        return a_obj;
    }
    
    /**
     * Template for recent rows: the search action, never-shortcut, the clock icon and flags "1".
     * Columns that the recent cursor does not supply keep these values.
     */
    private String[] createEmptyRow()
    {
        String flags = getFlagsString();
        
        String icon = getDrawableResourceUri("ic_action_clock");

        String[] a_s_row =	{
		        	null,
		        	null,
		        	null,
		        	"android.intent.action.SEARCH",      // intent action
		        	null,									 // intent query
		        	SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT,
		        	icon,
		        	flags			        	
        };
        
        return a_s_row;
    }
    
    // the row always shows the wizard icon, the query class icon is not used
    private String[] createRow(
        	int colId,
        	String action,
        	String query,
        	String textDb,
        	String textDisplay,
        	String icon)
    {
	    return buildRow(colId, action, query, textDb,
	    		getDrawableResourceUri("ic_action_wizard"), icon);
    }

    /**
     * Array positions map one to one onto suggestColumns: _ID, TEXT_1, INTENT_DATA, INTENT_ACTION,
     * QUERY, SHORTCUT_ID, ICON_1, FLAGS.
     */
    private String[] buildRow(
    	int colId,
    	String action,
    	String query,
    	String textDb,
    	String resIcon,
    	String icon)    
	{
	    String[] a_s_row =	{
		        	Integer.toString(colId),
		        	textDb,
		        	query,									 // intent data
		        	action,      // intent action
		        	query,									 // intent query
		        	SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT,
		        	resIcon,
		        	getFlagsFor(query)			        	
	    };
	    
	    return a_s_row;
    }

    /**
     * Maps the native query class to an icon URI: 0 gives the book icon, 1 the barcode icon with
     * the theme suffix, and 2 or 3 the light or dark barcode chosen by theme. Any other value,
     * such as -1, gives null.
     */
    public static String getSuggestionIcon(Context ctx, String query) 
	{
		int qclass = getQueryClassId(ctx, query);
		
		String icon = null;
		
		switch( qclass )	{
		case 0: 
			icon = getDrawableResourceUri("ic_action_book");
			break;
		case 1:
			icon = getDrawableResourceUri("ic_action_barcode_1");
			break;
		case 2:
			icon = getDrawableUri("ic_action_barcode_1_holo_light"
					, "ic_action_barcode_1_holo_dark");
			break; 
		case 3:
			icon = getDrawableUri("ic_action_barcode_1_holo_light"
					, "ic_action_barcode_1_holo_dark");
			break;
		default:
			break;
		}
		
		return icon;
	}
    
    /**
     * Always "1", the value createEmptyRow places in the FLAGS column.
     */
    private String getFlagsString() 
	{
		return boolToString(true);
	}

    private String getFlagsFor(String query)
    {
    	// FLAGS is "0" when isTipSetComplete is true for this query, and "1" otherwise.
    	boolean bTipSetComplete = AnCommandActivity.isTipSetComplete(getContext(), query);

    	return boolToString(!bTipSetComplete);
	}
	
    /**
     * Returns the class text that createSearchRow requires to be non-null before it builds a row;
     * null on an interrupted acquire.
     */
    public static String parseQueryClass(Context ctx, String query)
	{
		String ret = null ;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				ret = strParseQueryClassJni(ctx, query);				
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					ret = strParseQueryClassJni(ctx, query);
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
		return ret;
	}

    /**
     * These helpers add the class-name prefix and the started/finished suffix, then pass through
     * logDebug.
     */
    protected final static void logStart(String msg) 
	{
		logInfo(msg + " started");
	}
	
	private final static void logInfo(String msg) 
	{
		logDebug(AnSearchCustomSuggestionsProvider.class.getSimpleName() + ": " + msg);
	}

	protected final static void logFinish(String msg) 
	{
		logInfo(msg + " finished");
	}

	private final static void logDebug(String msg)
	{	
		if ( logEnabled )	{	
			Log.d(AnSearchCustomSuggestionsProvider.class.getSimpleName(), msg);
		}
	}

	/**
	 * Returns null when the query is null or the native call yields null or an empty array.
	 * Otherwise the cursor may still hold fewer rows than suggestions, because createSearchRow can
	 * reject some.
	 */
	private MatrixCursor buildSuggestionCursor(String query)
	{
		String[] a_s_suggest = null;

		MatrixCursor cursor = null;

		if ( query != null )	{
			a_s_suggest = getSuggestions(query);
			if ( a_s_suggest != null && a_s_suggest.length != 0 )	{
				cursor = new MatrixCursor(getSuggestColumns());
				addSuggestionRows(cursor, a_s_suggest);					
			}
		}
		
		return cursor;
	}

	/**
	 * Applied to the QUERY and TEXT_1 values copied from recent rows, so they are shown in the
	 * normalised form.
	 */
	private String formatText(String text) 
	{
		return AnCommandActivity.normalizeQuery(text);
	}

	public native String[] GetSuggestionsJni(Context ctx, String query);

	public static native String strParseQueryExternalTextJni(Context ctx, String query);
	
	public static native String strParseQueryClassJni(Context ctx, String query);
	
	private static native int qclassParseQueryJni(Context ctx, String query);
	
	public static native int qclassParseQueryClassJni(Context ctx, String query);

	private static native String strFormatQueryExternalExactJni(Context ctx, 
		boolean bTextWoAuthority, int qclass, String query);
	
	/**
	 * Logs the count found, or "none" when the native call returned null or the acquire was
	 * interrupted.
	 */
	public String[] getSuggestions(String query) 
	{
		logStart("GetSuggestions: " + query);
		
		String[] a_s_suggest = null ; 
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				a_s_suggest = GetSuggestionsJni(getContext(), query);				
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					a_s_suggest = GetSuggestionsJni(getContext(), query);
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
	
		logFinish("GetSuggestions: " + query + (a_s_suggest == null ? " none" : (" " + a_s_suggest.length + " found")));
		
		return a_s_suggest;
	}

	/**
	 * selectionArgs must hold at least one element, because element 0 is logged before delegating
	 * to the inherited query.
	 */
	public Cursor queryBase(Uri uri, String[] projection, 
		String selection, String[] selectionArgs, String sortOrder)
	{
		logStart("querySuper recent " + selectionArgs[0]);
		Cursor c = super.query(uri, projection, selection, 
			selectionArgs, sortOrder);
		logFinish("querySuper recent " + (c == null ? "none" : ("#rows = " + c.getCount())));
		return c;
	}

	/**
	 * When this returns false, buildQueryCursor returns an empty cursor and neither tips nor
	 * recent rows are added; false is also returned on an interrupted acquire.
	 */
	boolean offerQueryTips()
	{
		boolean ret = false ;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				ret = bOfferQueryTipsJni(getContext());								
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					ret = bOfferQueryTipsJni(getContext());								
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
		return ret;
	}

	/**
	 * Supplies the class that each recent row must match in addRecentSuggestions; it is 0 if the
	 * acquire is interrupted.
	 */
	int getQclass() 
	{
		int qclass = 0 ;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				qclass = qclassGetJni();									
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					qclass = qclassGetJni();									
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
		return qclass;
	}

	public native int qclassGetJni();

	/**
	 * Parses the class stored in a recent row's TEXT_2; the caller treats -1 as undetermined and
	 * keeps class 0.
	 */
	private static int getStoredQueryClassId(Context ctx, String query) 
	{
		int qclass = 0 ;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				qclass = qclassParseQueryJni(ctx, query);									
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					qclass = qclassParseQueryJni(ctx, query);									
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
		return qclass;
	}

	/**
	 * Appends recent searches to cursor, which may be null, and creates the cursor only when a row
	 * is actually kept. It can therefore return null.
	 */
	MatrixCursor addRecentSuggestions(Uri uri, String[] projection,
		String selection, String[] selectionArgs, String sortOrder,
		MatrixCursor cursor)
	{
		logStart("addRecentSuggestions");
		Cursor recentCursor = queryBase(uri, projection,
			selection, selectionArgs, sortOrder);

		int	i_pos = 0 ;
		int i_colRecentQuery = recentCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
		int i_colRecentText1 = recentCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
		if ( cursor == null )	{
			i_pos = 0 ;
		} else	{
			// IDs continue after the rows already present. For example, with 4 tip rows the first
			// recent row gets _ID 4.
			i_pos = cursor.getCount();
		}

		int i_row = 0 ;
		int cntRows = recentCursor.getCount() ;

		// Limits rows examined, not rows kept: rows dropped for a class mismatch still use up the
		// budget.
		if ( cntRows > mc_cntSuggestMax )	{
			cntRows = mc_cntSuggestMax ;
		}

		int qclassNow = getQclass() ;
		for( recentCursor.moveToFirst(); !recentCursor.isAfterLast() && i_row < cntRows ;
			i_row++, recentCursor.moveToNext() )	{
			int qclass = 0 ;
			int cntCols = getSuggestColumns().length ;
			String[] a_s_row = createEmptyRow();
			for( int i = 0 ; i < cntCols ; i++ )	{
				String col = getSuggestColumns()[i];
				if ( col.equals(BaseColumns._ID) )	{
					// The ID also counts dropped rows, so with 4 tip rows, a first recent row
					// dropped and a second kept, the kept row gets _ID 5.
					a_s_row[i] = Integer.toString(i_pos + i_row);
				} else	{
					int i_colRecent = recentCursor.getColumnIndex(col);
					if ( i_colRecent != -1)	{		
						if ( i_colRecent == i_colRecentQuery )	{
							a_s_row[i] = formatText(recentCursor.getString(i_colRecent)); 
						} else if ( i_colRecent == i_colRecentText1 )	{
							a_s_row[i] =  formatText(recentCursor.getString(i_colRecent));
						} else	{
							a_s_row[i] = recentCursor.getString(i_colRecent);
						}
					}
				}
			}

			String query = null ;
			if ( i_colRecentQuery == -1 )	{
				logDebug("i_colRecentQuery == -1");
			} else	{
				query = formatText(recentCursor.getString(i_colRecentQuery)); 
				int i_colRecentText2 = recentCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);
				if ( i_colRecentText2 == -1 )	{
					logDebug("i_colRecentText2 == -1");
				} else	
				{ 
					String text2 = recentCursor.getString(i_colRecentText2);
					int qclassParse = AnSearchCustomSuggestionsProvider.getStoredQueryClassId(getContext(), text2);
					if ( qclassParse == -1 )	{
						logDebug("qclassParse == AnCommandActivity.mb_qclassUndetermined");
					} else	{
						qclass = qclassParse ;
					}

				}
				// Overwrites intent data (index 2) and query (index 4) by position. This runs only
				// when the recent cursor has a QUERY column; otherwise the values copied above
				// remain.
				a_s_row[4] = a_s_row[2] = formatQueryExternalExact(getContext(), true, qclass, query); 
			}

			// qclass is still 0 when QUERY or TEXT_2 is missing or parsing gave -1, so such rows
			// are kept only when the current class is 0.
			if ( qclass != qclassNow )	{
				logDebug("qclass != qclassToolbar");
			} else	{
				if ( cursor == null )	{
					cursor = new MatrixCursor(getSuggestColumns());
				}
				cursor.addRow(a_s_row);
			}
		}

		// Results have been copied into the MatrixCursor, so the source cursor is closed before
		// returning.
		recentCursor.close();	        	
		logFinish("addRecentSuggestions");
		return cursor;
	}

	/**
	 * Uses a different native parser from getStoredQueryClassId; its result selects the icon in
	 * getSuggestionIcon and defaults to 0 on an interrupted acquire.
	 */
	public static int getQueryClassId(Context ctx, String query) 
	{
		int qclass = 0;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				qclass = qclassParseQueryClassJni(ctx, query);									
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					qclass = qclassParseQueryClassJni(ctx, query);									
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
		return qclass;
	}

	public native boolean bOfferQueryTipsJni(Context ctx);

	/**
	 * Decides whether native tips precede the recent rows; only consulted when offerQueryTips is
	 * true.
	 */
	boolean includeQueryTips()
	{
		boolean ret = false ;
		try	{ 			
			if ( AnApplication.isJniSemaphoreHeld())	{
				ret = bIncludeQueryTipsJni(getContext());								
			} else	{
				AnApplication.acquireJniSemaphore() ;
				try	{ 
					ret = bIncludeQueryTipsJni(getContext());							
				} finally	{
					AnApplication.releaseJniSemaphore() ;
				}
			}
		}
		catch (InterruptedException e){
			e.printStackTrace(); 
		}
		
		return ret;
	}

	public native boolean bIncludeQueryTipsJni(Context ctx);

	/**
	 * Returns the shared static array itself, so callers that write into it would change the
	 * layout for every cursor.
	 */
	public static String[] getSuggestColumns() 
	{
		return suggestColumns;
	}

	private static String getDrawableResourceUri(String resName)
	{
		return buildResourceUri(resName) + AnCommandActivity.strThemeSuffix();
	}

	private static String buildResourceUri(String res)
	{
		return ContentResolver.SCHEME_ANDROID_RESOURCE + 
			"://" + AnApplication.getPackageNameStatic() + "/drawable/" + res;
	}

	private static UriMatcher buildUriMatcher() 
	{
		// Unmatched URIs return NO_MATCH (-1), which differs from both codes 0 and 1.
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// to get suggestions...
		String authority = getAuthority() ;
		// The bare path and the path with one extra segment, such as the typed text, both map to
		// the same code.
		uriMatcher.addURI(authority, 
			SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		uriMatcher.addURI(authority, 
			SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

		// to refresh shortcuts
		uriMatcher.addURI(authority, 
			SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		uriMatcher.addURI(authority, 
			SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);

		return uriMatcher;
	}

	/**
	 * selectionArgs[0] is logged, so a non-empty array is required here too. SHORTCUT_REFRESH
	 * returns null and any unmatched URI throws IllegalArgumentException.
	 */
	public Cursor queryWithMatcher(Uri uri, String[] projection,
		String selection, String[] selectionArgs, String sortOrder)
	{
		logStart("query " + uri);
		logDebug("query selection=" + selection) ;
		logDebug("query query=" + selectionArgs[0]) ;
		logDebug("query projection=" + projection) ;
		logDebug("query sortOrder=" + sortOrder) ;

		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			logInfo("SEARCH_SUGGEST");
			c = buildQueryCursor(uri, projection,
				selection, selectionArgs, sortOrder) ;
			break;
		case SHORTCUT_REFRESH:
			logInfo("SHORTCUT_REFRESH");
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		logFinish("query " + (c == null ? "none" : ("#rows = " + c.getCount())));
		return c;
	}

	/**
	 * selectionArgs[0] is the typed query. The result is an empty cursor when tips are not
	 * offered, otherwise tips (if included) followed by matching recent rows, and it may be null
	 * when neither source adds anything.
	 */
	MatrixCursor buildQueryCursor(Uri uri,
		String[] projection, String selection, 
		String[] selectionArgs, String sortOrder) 
	{
		MatrixCursor cursor = null;	            

		String query = selectionArgs[0];

		if ( !offerQueryTips() )	{
			cursor = new MatrixCursor(getSuggestColumns());
		} else	{
			if ( includeQueryTips() )	{
				cursor = buildSuggestionCursor(query);
			}

			cursor = addRecentSuggestions(uri,
				projection, selection, selectionArgs, sortOrder,
				cursor);		    
		}

		return cursor;
	}

	/**
	 * delete, insert, update and onCreate delegate unchanged to the superclass, adding only start
	 * and finish log lines.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		logStart("delete");
		int count = super.delete(uri, selection, selectionArgs);
		logFinish("delete");
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		logStart("getType");
		String type;
		// Suggestion lists report the dir MIME type and shortcut refresh reports the single-item
		// type; other URIs throw.
		switch (uriMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			type = "vnd.android.cursor.dir/vnd.android.search.suggest";
			break;
		case SHORTCUT_REFRESH:
			type = "vnd.android.cursor.item/vnd.android.search.suggest";
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		logFinish("getType");
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		logStart("insert");
		Uri uriNew = super.insert(uri, values);
		logFinish("insert");
		return uriNew;
	}

	@Override
	public boolean onCreate()
	{
		logStart("onCreate");
		boolean bCreated = super.onCreate();
		logFinish("onCreate");
		return bCreated;
	}

	/**
	 * Returns null without querying when the activity semaphore is disabled or absent, or when the
	 * JNI semaphore is reported held. Otherwise it locks the activity semaphore and rechecks the
	 * enabled flag before running queryWithMatcher.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
		String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;
		if ( !AnCommandActivity.semaphoreEnabled )	{
			logDebug("!AnCommandActivity.m_bSearchFilterEnable");
		} else if ( AnCommandActivity.operationSemaphore == null )	{
			logDebug("m_semaphoreSearch == null");
		} else	{
			try	{
				AnCommandActivity.lockSemaphore();
				// The flag is read again after the lock is taken because it may have changed while
				// this thread was waiting.
				if ( !AnCommandActivity.semaphoreEnabled )	{
					logDebug("!AnCommandActivity.m_bSearchFilterEnable 2");
				} else	{
					try	{
						if ( AnApplication.isJniSemaphoreHeld() )	{
							logDebug("AnCommandActivity.m_semaphoreJni == null");
						} else	{
							c = queryWithMatcher(uri, projection, selection,
								selectionArgs, sortOrder);
						}
					} finally	{
						AnCommandActivity.unlockSemaphore();
					}
				}
			}
			catch (InterruptedException e){
				e.printStackTrace();
			}
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
		String[] selectionArgs)
	{
		logStart("update");
		int count = super.update(uri, values, selection, selectionArgs);
		logFinish("update");
		return count;
	}

	/**
	 * Match codes returned by uriMatcher and switched on in queryWithMatcher and getType.
	 */
	final static int SEARCH_SUGGEST = 0;

	final static int SHORTCUT_REFRESH = 1;

}
