/*
 * Shows, writes and removes album cover art for songs, and parses the text of several remote
 * responses. Art is shown with Glide into a given ImageView, falling back to the app icon on
 * error. On Android Q and later, art is changed through MediaStore album-art rows. Earlier
 * versions edit the artwork field of the audio file's tag with jaudiotagger. Each art change ends
 * by asking the media scanner to rescan. The parsers pull a release-group id from an XML stream,
 * lyric text from an XML answer, and the current track from the inline ICY metadata of an internet
 * radio stream. Every public method catches its own exceptions instead of throwing.
 */
package managers.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import objects.Constants;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.xmlpull.v1.XmlPullParser;

public class Id3Helper {
    private static String TAG = Id3Helper.class.getCanonicalName();

    public static void setOneTimeMetaAlbumCover(final Context context, final Song song, final ImageView metaAlbumArtImageView) {
        try {
           Object imageLink = song.getAlbumArtForDisplay();
           Log.d(TAG, "Metadata image: "+imageLink);
           // Clearing first cancels any earlier load into this view, so a reused view cannot
           // briefly show the previous song's art.
           Glide.with(context).clear(metaAlbumArtImageView);
           ((RequestBuilder) Glide.with(context)
                   .load(song.getAlbumArtForDisplay())
                   .error(R.mipmap.player_icon_small_color))
                   .into(metaAlbumArtImageView)
           ;
        } catch (Exception e){
           e.printStackTrace();
        }
    }

    public static void setOneTimeMetaAlbumCoverFromPath(final Context context, final String imagePath, final ImageView metaAlbumArtImageView) {
        try {
           // A new time-based signature makes every call a new cache key, so Glide reloads an
           // image that changed on disk under the same path.
           Log.i(TAG, "setOneTimeMetaAlbumCoverFromPath - "+imagePath);
           ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imagePath).fitCenter())
                   .signature(new ObjectKey(System.currentTimeMillis())))
                   .error(R.mipmap.player_icon_small_color))
                   .into(metaAlbumArtImageView)
           ;
        } catch (Exception e){
           e.printStackTrace();
        }
    }
    /**
     * Callers may pass an already read tag and file, or null for either one to have it read here.
     * All errors are printed and swallowed, and the scanner broadcast runs at the end on both
     * branches.
     */
    public static void removeAlbumArt(Context context, Song song, Tag tag, AudioFile f) {
      try {
          Log.d(TAG, "Remove Album Art");
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Album id 0 means there is no album row to delete.
            if (song.getAlbumId() != 0) {
                final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                context.getContentResolver().delete(ContentUris.withAppendedId(sArtworkUri, song.getAlbumId()), null, null);
            }
            try {
              // Only local image files are deleted, never remote links. When a stored default
              // image exists it is kept, and when none is stored any local link is deleted.
              if (song.getAlbumArtLink() != null && !song.getAlbumArtLink().contains("http")) {
                if (Constants.localDataBase.getString("default_image") != null) {
                  if (!song.getAlbumArtLink().equals(Constants.localDataBase.getString("default_image"))) {
                    File imageFile = new File(song.getAlbumArtLink());
                    imageFile.delete();
                  }
                } else {
                  File imageFile = new File(song.getAlbumArtLink());
                  imageFile.delete();
                }

              }
            } catch (Exception e2){
              e2.printStackTrace();
            }
          } else {
              // The file is read before the tag because the tag is looked up from the opened file.
              if (f == null)
                  f = AudioFileIO.read(new File(song.getPath()));
              if (tag == null)
                  tag = SongsQueryManager.getAudioTag(f, song.getPath());
              tag.deleteArtworkField();
              f.setTag(tag);
              f.commit();
              AudioFileIO.write(f);
              // Clearing the cached bitmap and link makes later display code stop showing the
              // removed art.
              song.setAlbumArtBitmap(null);
              song.setAlbumArtLink(context, "");
          }
           updateMediaStore(context, song.getPath());
          Log.d(TAG, "AlbumArt removed");
      } catch (Exception e) {
        e.printStackTrace();

      }
    }

    /**
     * Returns albumPath whether or not writing succeeded, so the result cannot tell a caller about
     * failure. The song's cached bitmap and link are updated in every case.
     */
    public static String saveAlbumArtToSong(Context context, Song song, String albumPath, Tag tag, AudioFile f) {
        try {
      Log.d(TAG, "New Album Art location - "+albumPath);
	  try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              if (song.getAlbumId() != 0) {
                  final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                  // The old row is deleted before the insert so that the album ends with the
                  // single row just written, which points at albumPath.
                  context.getContentResolver().delete(ContentUris.withAppendedId(sArtworkUri, song.getAlbumId()), null, null);
                  // write new
                  ContentValues values = new ContentValues();
                  values.put("album_id", song.getAlbumId());
                  values.put("_data", albumPath);
                  Uri uri = context.getContentResolver().insert(sArtworkUri, values);
                  // When insert gives null, this line throws. The inner catch takes it, and the
                  // song update below still runs.
                  Log.d(TAG, "New Album Art in Content Resolver - "+uri.getPath());
              }
          } else {
              if (f == null)
                  f = AudioFileIO.read(new File(song.getPath()));
              if (tag == null)
                  tag = SongsQueryManager.getAudioTag(f, song.getPath());
              // A failed delete is ignored so that art can still be added to a tag without an
              // artwork field.
              try {
                  tag.deleteArtworkField();
              } catch (Exception e) {
                e.printStackTrace();
              }
                  RandomAccessFile raf = new RandomAccessFile(albumPath, "r");
                  Log.d(TAG, "New Album Art - "+raf.length());
                  AndroidArtwork art = AndroidArtwork.createLinkedArtworkFromURL(albumPath);
                  art.setDescription(song.getTitle());
                  art.setImageUrl(albumPath);
                  // The whole image is read into memory, sized by its file length, and stored as
                  // embedded bytes next to the linked path.
                  byte[] buffer = new byte[(int) raf.length()];
                  raf.readFully(buffer);
                  art.setBinaryData(buffer);
                  tag.setField(art);
              f.setTag(tag);
              f.commit();
              AudioFileIO.write(f);

                  Log.d(TAG, "AlbumArt saved "+albumPath);
          }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs after both branches and after any swallowed error. It rescans the image file and the
    // audio file so both are picked up again.
    song.setAlbumArtBitmap(null);
    song.setAlbumArtLink(context, albumPath);
    updateMediaStore(context, albumPath);
    updateMediaStore(context, song.getPath());
  
  	Log.d(TAG, "AlbumArt saved "+albumPath);
    return albumPath;
    } catch (Exception e){
       e.printStackTrace(); 
       return albumPath;
    }
}

    /**
     * Sends the scan-file broadcast for a file URI built from the path. This only asks for a scan
     * and does not wait for it.
     */
    public static void updateMediaStore(Context context, String newPath){
        

    try {
           Intent intent = new Intent(
                   Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
           File file = new File(newPath);
           Uri uri = Uri.fromFile(file);
           intent.setData(uri);
           context.sendBroadcast(intent);


  } catch (Exception e){
     e.printStackTrace();
  }
 }

    /**
     * Asks for the scan twice, by broadcast and by a direct scanner connection. The completion
     * callback only logs.
     */
    public static void notifyMediaScanner(Context context, String newPath){
        


    try {
        
        updateMediaStore(context, newPath);

        MediaScannerConnection.scanFile(context, new String[]{newPath},
                new String[]{"audio/*", "*/*"},
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("notifyMediaScanner", path+" - complete");
                    }
                });



  } catch (Exception e){
     e.printStackTrace();
  }
 }

    /**
     * Expects a root "metadata" element. It returns the id attribute of the first "release-group"
     * inside the first "release-group-list". It returns null when the count is 0, when no release
     * group is found, or on any parse error. The stream is closed in the finally block on every
     * path.
     */
    public static String getMBIDForRArtistRelease(InputStream is) {

        try {
            try {
                String mbid = null;
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(is, null);
                parser.nextTag();
                // A different root element makes require throw, and the catch below turns that
                // into null.
                parser.require(XmlPullParser.START_TAG, null, "metadata");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    String name = parser.getName();

                    Log.i("Parser", name);
                    if (name.equals("release-group-list")) {
                        parser.require(XmlPullParser.START_TAG, null, "release-group-list");
                        // A missing count attribute makes parseInt throw, which also yields null.
                        if (Integer.parseInt(parser.getAttributeValue("", "count")) == 0) return null;

                        Log.i("Parser", parser.getName());

                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                Log.i("Parser", String.valueOf(parser.getName()));
                                continue;
                            }

                            String rgName = parser.getName();

                            Log.i("Parser", rgName);
                            // The first release group holds the wanted id
                            if (rgName.equals("release-group")) {
                                mbid = parser.getAttributeValue("", "id");
                                Log.i("ReleaseGroupID", mbid);
                                break;
                            } else {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    throw new IllegalStateException();
                                }
                                // Skips the unrelated element and everything inside it. Depth
                                // starts at 1 for the open tag, and each start adds one while each
                                // end subtracts one. For <a><b/></a>, START b gives 2, END b gives
                                // 1 and END a gives 0, leaving the parser at a's end tag.
                                int depth = 1;
                                while (depth != 0) {
                                    switch (parser.next()) {
                                        case XmlPullParser.END_TAG:
                                            depth--;
                                            break;
                                        case XmlPullParser.START_TAG:
                                            depth++;
                                            break;
                                    }
                                }
                            }
                        }
                        // Parsing stops after the first list, so later siblings of the list are
                        // never read.
                        break;
                    } else {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            throw new IllegalStateException();
                        }
                        int depth = 1;
                        while (depth != 0) {
                            switch (parser.next()) {
                                case XmlPullParser.END_TAG:
                                    depth--;
                                    break;
                                case XmlPullParser.START_TAG:
                                    depth++;
                                    break;
                            }
                        }
                    }
                }
                return mbid;

            } catch (Exception e) {
                if (is != null) try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
                return null;
            }

        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only ASCII letters and spaces, e.g. "AC/DC 2!" becomes "ACDC ".
     */
    public static String getOnlyStrings(String s) {
        Pattern pattern = Pattern.compile("[^a-z A-Z]");
        Matcher matcher = pattern.matcher(s);
        String number = matcher.replaceAll("");
        return number;
    }

  /**
   * A null response gives "". The offsets 7 and 10 are the lengths of "<Lyric>" and "<LyricUrl>",
   * so only the text between each pair of tags is taken. When a closing tag is missing, indexOf
   * gives -1 and substring throws, so the result is "".
   */
  public static String parseLyricsAnswer(String response) {
      String content = "";

      if (response != null) {
          try {
              content = response.substring(response.indexOf("<Lyric>") + 7, response.indexOf("</Lyric>"));
              content += "\n\nLyrics Taken From:\n" + response.substring(response.indexOf("<LyricUrl>") + 10, response.indexOf("</LyricUrl>"));
              // The answer is XML, so its text carries & < > " ' as entities; &amp; goes last
              content = content.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                      .replace("&apos;", "'").replace("&amp;", "&");
          } catch (Exception e) {
              e.printStackTrace();
              return "";
          }
      }
        Log.d("Parsed Lyrics", content);
      return content;
  }
  
     /**
      * Splits on ";" and keeps only parts shaped key='value'. For example, "StreamTitle='A -
      * B';StreamUrl='';" gives StreamTitle="A - B" and StreamUrl="". A value that itself holds ";"
      * or "'" fails the pattern and is dropped, and a repeated key keeps its last value.
      */
     public static Map<String, String> parseMetadata( String metaString )
     {            
         Map<String, String> metaData = new HashMap<String, String>( );          
         String[] metaParts = metaString.split( ";" );           
         Pattern p = Pattern.compile( "^([a-zA-Z]+)=\\'([^\\']*)\\'$" );         
         Matcher m;              
         for ( int i = 0; i < metaParts.length; i++ )
         {               
             m = p.matcher( metaParts[i] );              
             if ( m.find( ) )
             {                   
                 metaData.put( m.group( 1 ),  m.group( 2 ) );                
             }           
         }               
         return metaData;        
     }

    /**
     * Keeps the stream URL, the open stream and the last parsed metadata between calls.
     * setStreamUrl clears the metadata, so a failed fetch returns null instead of an earlier
     * result.
     */
    public static class parseRadioStreamData {
        protected URL streamUrl;
        private InputStream stream;
        private Map<String, String> metadata;

        /**
         * Asks the server for inline metadata. The icy-metaint header gives N, the number of audio
         * bytes before each block. Byte N+1 holds the block length in 16-byte units. Only the
         * first block is read, and the stream is closed after it. For N=16000 and a length byte of
         * 2, bytes 16002 to 16033 are collected and the loop stops at byte 16033.
         */
        private Map<String, String> executeToFetchData() throws IOException {
                try {
                    URLConnection con = streamUrl.openConnection();
                    con.setRequestProperty("Icy-MetaData", "1");
                    con.connect();
                    Map<String, List<String>> headers = con.getHeaderFields();
                    stream = con.getInputStream();
                    //headers.containsKey("icy-metaint") means its support Online Meta Data.

                    if(headers.containsKey("icy-metaint")) {
                        // Headers are sent via HTTP
                        List<String> head = headers.get("icy-metaint");
                        if (head == null) return null;
                        if (head.size() <= 0) return null;
                        int metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
                        // An offset of 0 would put the length byte first, which this loop cannot
                        // handle, so the method returns null.
                        if (metaDataOffset == 0) return null;
                        int totalCount = 0;
                        // The starting value is 255*16, the most a single length byte can encode.
                        // Until the length byte arrives, it keeps the stop condition below from
                        // firing early.
                        int metaDataLength = 4080; // 4080 is the max length
                        boolean inData = false;
                        StringBuilder metaData = new StringBuilder();
                        // Starts reading the Meta Data
                        int b;
                        while ((b = stream.read()) != -1) {
                            totalCount++;

                            // Length of the metadata
                            if (totalCount == metaDataOffset + 1) {
                                metaDataLength = b * 16;
                            }

                            if (totalCount > metaDataOffset + 1 && totalCount <= (metaDataOffset + 1 + metaDataLength)) {
                                inData = true;
                            } else {
                                inData = false;
                            }
                            if (inData) {
                                // Zero bytes are the padding that fills the block out to a
                                // multiple of 16, so they are left out of the text.
                                if (b != 0) {
                                    metaData.append((char)b);
                                }
                            }
                            if (totalCount > metaDataOffset + metaDataLength) {
                                break;
                            }
                        }
                        // Set the data
                        metadata = parseMetadata(metaData.toString());
                        stream.close();
                    } else {
                        return null;
                    }

                } catch (Exception e) {
                    if (e.equals(null)) {
                        Log.e("Error", e.getMessage());
                    }
                } finally {
                    // The stream is closed here on every path. On an exception the method then
                    // returns the metadata field, which getTrackDetails has just reset to null.
                    if(stream != null) stream.close();
                }
                return metadata;
        }


        /**
         * Always returns a TrackData. StreamTitle is split at its first "-" and both halves are
         * trimmed, so "Band - Some-Thing" gives artist "Band" and title "Some-Thing". A title
         * without "-" leaves both fields "". StreamUrl becomes the image URL.
         */
        public TrackData getTrackDetails(URL streamUrl) {
            TrackData trackData = new TrackData();
            setStreamUrl(streamUrl);
            try {
                metadata = executeToFetchData();
                if (metadata == null) {
                    return trackData;
                }
                for (String key: metadata.keySet()) {
                    Log.d(TAG, "MetaData Key: "+key);
                }
                String streamTitle = "";
                if (metadata != null && metadata.containsKey("StreamTitle")) {
                    streamTitle = metadata.get("StreamTitle");
                }
                if (!TextUtils.isEmpty(streamTitle) && streamTitle.contains("-")) {
                    trackData.artist = streamTitle.substring(0, streamTitle.indexOf("-")).trim();
                }
                if (!TextUtils.isEmpty(streamTitle) && streamTitle.contains("-")) {
                    trackData.title  = streamTitle.substring(streamTitle.indexOf("-") + 1).trim();
                }
                if (metadata != null && metadata.containsKey("StreamUrl")) {
                    trackData.imageUrl = metadata.get("StreamUrl").trim();
                    Log.d(TAG, "trackData.imageUrl: "+trackData.imageUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return trackData;
        }

        public void setStreamUrl(URL url) {
            metadata = null;
            streamUrl = url;
        }

        /**
         * Fields start as "" so callers can use them without null checks when a stream has no
         * metadata.
         */
        public static class TrackData {
            public String artist = "";
            public String title  = "";
            public String imageUrl = "";

            public TrackData(){

            }
        }
    }
 }
