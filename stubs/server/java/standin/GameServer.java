/*
 * Stand-in for the game's server. The app's https URLs on quizserver.example, levels.example,
 * server.example, dorsario.com and moviequiz-server.example reach it through stubs/server/hosts; it
 * answers them on port 443 of the address that file gives them (127.0.0.1) from the small
 * catalogue below. Every title, quotation, name and text in it is invented for this project.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer implements HttpHandler {

	/** Where the sub and pic URLs handed out point: back at this server. */
	private static final String BASE = "https://quizserver.example/moviequiz-server/";

	private static final Pattern LIST = Pattern.compile("/moviequiz-server-generated/(latest|popular|featured|hot)-(en|de)\\.xml");
	private static final Pattern PICTURE_ZIP = Pattern.compile("/moviequiz-server/moviePictures-(en|de)\\.zip");
	private static final Pattern SUBTITLE = Pattern.compile("/moviequiz-server/sub/(\\d+)-(en|de)\\.(srt|sub)\\.gz");
	private static final Pattern PICTURE = Pattern.compile("/moviequiz-server/pic/(\\d+)\\.jpg");
	private static final Pattern IID = Pattern.compile("<iid>(\\d+)</iid>");

	/** Interstitial delays in levels: after a clicked ad, after a closed one. */
	private static final int AD_DELAY_CLICKED = 12;
	private static final int AD_DELAY_CLOSED = 3;

	/** Coins a player earns on the next app start when someone uses the player's referral code. */
	private static final int REFERAL_COINS = 25;

	/** Rounds, time mode and hardcore mode of levels 1 to 15 of worlds B and C; level 9 adds movies. */
	private static final int[] ROUNDS = {5, 3, 5, 5, 5, 10, 5, 5, 0, 10, 5, 3, 5, 10, 10};
	private static final int[] TIME = {0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 1, 1};
	private static final int[] HARDCORE = {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1};
	/** Last update (seconds) of the level rows of world B and of world C. */
	private static final long[] WORLD_UPDATED = {1400000000L, 1420000000L};

	private static final String[][] GENRES = {
			{"", "Action", "Adventure", "History", "Crime", "Fantasy", "Comedy", "Drama", "Horror"},
			{"", "Action", "Abenteuer", "Historie", "Krimi", "Fantasy", "Komödie", "Drama", "Horror"}};
	/** Short lines between the quotations; the app's extractor skips them. */
	private static final String[][] FILLERS = {{"Hm.", "What?", "Go, go!", "Wait."}, {"Hm.", "Was?", "Los, los!", "Warte."}};

	/** Players of the highscore list: name, stars, device id. The referral code comes from the id. */
	private static final String[] PLAYERS = {
			"PopcornPete;341;3fa2c9e1-5b7d-4c1a-9e2f-0a1b2c3d4e01",
			"Filmfan Anja;298;b7e04d2a-91c3-4f6e-8a0d-5c2e7f9b1a02",
			"QuoteHunter;255;dd3a8b7f-2e14-4b9c-b6a1-9f0e3c5d7b03",
			"Mira K.;210;05fe1c9b-7a3d-4e28-9c4f-1b6d8a2e0c04",
			"CinemaCat;187;c4a7e2d0-3b9f-4a15-8e6c-7d1f0b3a9e05",
			"Nachteule;150;8e1b5f3c-6d2a-4c7e-a9b0-2f4e6d8c1a06",
			"Jonte99;122;a9d6c3e8-4f1b-4d2a-b7e5-0c3a5f7e9d07",
			"SilverScreen;96;f2c8a1e4-9b6d-4e3f-8a7c-6e1d2b4f0a08",
			"Bruno B.;61;6b3e9d7a-1c5f-4a8e-9d2b-3a7c0e5f1b09",
			"Lotte;33;e5a0f4b2-8d7c-4b1e-a3f6-9c2d1e7a4b10"};

	private static final String[] CATALOGUE_TEXT = {"""
			id=9900101
			title=Lanterns of Skerry Isle
			year=1998
			genres=7,5
			format=srt
			encoding=UTF-8
			duration=112
			popularity=870
			top=41
			colour=2F6690
			cast=Edda Marrow,Tobin Quayle,Wren Ashcombe
			director=Ilse Varnholt
			writer=Ilse Varnholt,Corin Platt
			countries=Ireland
			languages=English
			tagline.en=Some lights are meant to guide the dead.
			tagline.de=Manche Lichter weisen den Toten den Weg.
			plot.en=On a foggy island, an old lighthouse keeper finds a lantern that shows him the nights he has lost.
			plot.de=Auf einer nebligen Insel findet ein alter Leuchtturmwärter eine Laterne, die ihm verlorene Nächte zeigt.
			goof.en=The keeper's beard changes length between two shots in the storm scene.
			goof.de=Der Bart des Wärters ändert in der Sturmszene zwischen zwei Einstellungen seine Länge.
			trivia.en=The lighthouse was built as a full-size set in a harbour car park.
			trivia.de=Der Leuchtturm wurde in voller Größe auf einem Hafenparkplatz nachgebaut.
			en=The lamp has to burn until the fog lifts.
			en=Nobody has rowed out here in eleven winters.
			en=You hear the bell too, don't you?
			en=My father kept this light,|and his mother before him.
			en=Put the kettle on, the ferry will be late again.
			en=Every flame remembers the hands that lit it.
			en=I saw her walking on the water last night.
			en=Close the shutters and count the waves with me.
			en=The sea gives back what it takes,|but never whole.
			en=If the lantern goes dark, we are all lost out here.
			en=Write it in the log, every ship and every shadow.
			en=Tomorrow I will climb the stairs one last time.
			de=Die Lampe muss brennen, bis der Nebel sich hebt.
			de=Seit elf Wintern ist niemand hierher gerudert.
			de=Du hörst die Glocke auch, nicht wahr?
			de=Mein Vater hütete dieses Licht,|und seine Mutter vor ihm.
			de=Setz den Kessel auf, die Fähre kommt wieder zu spät.
			de=Jede Flamme erinnert sich an die Hände, die sie entzündet haben.
			de=Ich habe sie letzte Nacht auf dem Wasser gehen sehen.
			de=Schließ die Läden und zähl mit mir die Wellen.
			de=Das Meer gibt zurück, was es nimmt,|aber nie ganz.
			de=Wenn die Laterne erlischt, sind wir hier draußen verloren.
			de=Schreib es ins Logbuch, jedes Schiff und jeden Schatten.
			de=Morgen steige ich ein letztes Mal die Treppe hinauf.
			""", """
			id=9900102
			title=Nine Miles of Dust
			year=2004
			genres=1,2
			format=srt
			encoding=UTF-8
			duration=98
			popularity=1240
			top=
			colour=C0692A
			cast=Dax Rennick,Paloma Oyelaran,Gus Hattersley
			director=Marek Solvang
			writer=Tess Imbry
			countries=United States
			languages=English,Spanish
			tagline.en=One truck. One road. No way back.
			tagline.de=Ein Truck. Eine Straße. Kein Zurück.
			plot.en=A retired trucker agrees to drive a stolen gold shipment across the desert before sunrise.
			plot.de=Ein Fernfahrer im Ruhestand soll eine gestohlene Goldladung vor Sonnenaufgang durch die Wüste fahren.
			goof.en=The truck's licence plate is missing in the final chase.
			goof.de=In der letzten Verfolgungsjagd fehlt das Nummernschild des Trucks.
			trivia.en=Most of the desert scenes were shot in eleven days.
			trivia.de=Die meisten Wüstenszenen wurden in elf Tagen gedreht.
			en=Keep your foot on the gas and your eyes on the road.
			en=We have nine miles of dust|and one tank of fuel.
			en=Nobody drives this canyon at night and lives to talk.
			en=Hold on tight, the bridge is going to shake!
			en=I told you the gold was never ours to keep.
			en=Get down, they have a helicopter now!
			en=That engine is older than you and twice as stubborn.
			en=Throw the map out the window, I know the way.
			en=When the sun comes up, we had better be across.
			en=You drive, I will talk|to the angry men with hats.
			en=Every mile we cover is one more they have to chase.
			en=Well, that was the worst shortcut in history!
			de=Bleib auf dem Gas und behalte die Straße im Blick.
			de=Wir haben neun Meilen Staub|und einen Tank voll Benzin.
			de=Niemand fährt nachts durch diese Schlucht und erzählt davon.
			de=Halt dich fest, die Brücke wird gleich wackeln!
			de=Ich habe dir gesagt, das Gold gehörte nie uns.
			de=Runter, die haben jetzt einen Hubschrauber!
			de=Der Motor ist älter als du und doppelt so stur.
			de=Wirf die Karte aus dem Fenster, ich kenne den Weg.
			de=Wenn die Sonne aufgeht, müssen wir drüben sein.
			de=Du fährst, und ich rede|mit den wütenden Männern mit Hüten.
			de=Jede Meile, die wir schaffen, müssen sie uns nachjagen.
			de=Das war die schlimmste Abkürzung der Geschichte!
			""", """
			id=9900103
			title=Midnight at the Hotel Varga
			year=1971
			genres=4,7
			format=sub
			encoding=ISO-8859-1
			duration=104
			popularity=430
			top=88
			colour=6B2D5C
			cast=Lorna Vest,Anton Brecky,Felix Haroun
			director=Jules Amberlin
			writer=Jules Amberlin
			countries=France
			languages=English,French
			tagline.en=Every guest has a secret. One has a gun.
			tagline.de=Jeder Gast hat ein Geheimnis. Einer hat eine Waffe.
			plot.en=When the owner of a grand hotel is found dead at midnight, the night porter must find the killer among the guests.
			plot.de=Als der Besitzer eines Grandhotels um Mitternacht tot aufgefunden wird, sucht der Nachtportier den Mörder unter den Gästen.
			goof.en=The lobby clock shows a different time in every shot.
			goof.de=Die Uhr in der Lobby zeigt in jeder Einstellung eine andere Zeit.
			trivia.en=The hotel corridors were one long set that was repainted for each floor.
			trivia.de=Die Hotelflure waren eine einzige lange Kulisse, die für jedes Stockwerk neu gestrichen wurde.
			en=Nobody leaves this hotel until the clock strikes one.
			en=The key to room nine was never at the desk.
			en=I only carry the bags, madam,|I do not open them.
			en=She ordered champagne and then she vanished.
			en=Somebody in this hall is lying to me.
			en=The night porter sees everything and says nothing.
			en=Why would a dead man ring for breakfast?
			en=Lock the lift and bring me the guest book.
			en=You were in the garden at midnight, weren't you?
			en=The cellar smells of cigars and old money.
			en=Every room has two doors if you know where to look.
			en=Pour me a coffee, this will be a long night.
			de=Niemand verlässt dieses Hotel, bevor die Uhr eins schlägt.
			de=Der Schlüssel zu Zimmer neun lag nie an der Rezeption.
			de=Ich trage nur die Koffer, gnädige Frau,|ich öffne sie nicht.
			de=Sie bestellte Champagner und dann verschwand sie.
			de=Jemand in dieser Halle lügt mich an.
			de=Der Nachtportier sieht alles und sagt nichts.
			de=Warum sollte ein toter Mann nach dem Frühstück klingeln?
			de=Sperr den Aufzug ab und bring mir das Gästebuch.
			de=Sie waren um Mitternacht im Garten, nicht wahr?
			de=Der Keller riecht nach Zigarren und altem Geld.
			de=Jedes Zimmer hat zwei Türen, wenn man weiß, wo man suchen muss.
			de=Schenk mir einen Kaffee ein, das wird eine lange Nacht.
			""", """
			id=9900104
			title=Aunt Hilde in Orbit
			year=2011
			genres=6
			format=srt
			encoding=UTF-8
			duration=91
			popularity=1520
			top=
			colour=3E9B4F
			cast=Greta Pohlmann,Sami Odukoya,Nell Farrow
			director=Benno Kraus
			writer=Benno Kraus,Amira Sallee
			countries=Germany
			languages=German,English
			tagline.en=Seventy-eight years old. First time in space.
			tagline.de=Achtundsiebzig Jahre alt. Zum ersten Mal im All.
			plot.en=A stubborn grandmother wins a seat on a space tourist flight and refuses to come back down.
			plot.de=Eine sture Großmutter gewinnt einen Platz auf einem Weltraumflug und weigert sich, wieder zu landen.
			goof.en=The floating teacup hangs on a visible thread.
			goof.de=An der schwebenden Teetasse ist ein Faden zu sehen.
			trivia.en=The lead actress did her own zero-gravity scenes.
			trivia.de=Die Hauptdarstellerin drehte ihre Szenen in Schwerelosigkeit selbst.
			en=I did not pack forty jars of jam for nothing.
			en=Young man, I have been floating|since before you were born.
			en=Tell mission control I want a window seat.
			en=The stars look much smaller from my kitchen.
			en=Who taught the robot to play cards so badly?
			en=If I press this button, do we get tea?
			en=Hilde, please put your helmet back on!
			en=My knees have never felt this good in my life.
			en=We are not landing until I finish my knitting.
			en=Somebody tell my grandson I am on the moon.
			en=The biscuits are floating into the engine again.
			en=Nobody told me the moon would be this dusty.
			de=Ich habe nicht umsonst vierzig Gläser Marmelade eingepackt.
			de=Junger Mann, ich schwebe schon,|da warst du noch nicht geboren.
			de=Sagt der Bodenstation, ich will einen Fensterplatz.
			de=Von meiner Küche aus sehen die Sterne viel kleiner aus.
			de=Wer hat dem Roboter so schlecht Karten spielen beigebracht?
			de=Wenn ich diesen Knopf drücke, gibt es dann Tee?
			de=Hilde, setz bitte deinen Helm wieder auf!
			de=Meine Knie haben sich noch nie so gut angefühlt.
			de=Wir landen erst, wenn ich mit dem Stricken fertig bin.
			de=Sagt meinem Enkel, dass ich auf dem Mond bin.
			de=Die Kekse schweben schon wieder in den Antrieb.
			de=Keiner hat mir gesagt, dass der Mond so staubig ist.
			""", """
			id=9900105
			title=The Orchard at Wren Hollow
			year=2008
			genres=8
			format=sub
			encoding=UTF-8
			duration=95
			popularity=610
			top=
			colour=7A1F1F
			cast=Moira Latchford,Ethan Crole,Pip Denholm
			director=Saskia Vell
			writer=Saskia Vell
			countries=United Kingdom
			languages=English
			tagline.en=The apples are ripe. The trees are hungry.
			tagline.de=Die Äpfel sind reif. Die Bäume sind hungrig.
			plot.en=A family moves to a farm where the old orchard whispers at night and the apples never rot.
			plot.de=Eine Familie zieht auf einen Hof, auf dem der alte Obstgarten nachts flüstert und die Äpfel nie faulen.
			goof.en=A modern tractor can be seen behind the barn.
			goof.de=Hinter der Scheune ist ein moderner Traktor zu sehen.
			trivia.en=The trees in the orchard were made of painted foam.
			trivia.de=Die Bäume im Obstgarten waren aus bemaltem Schaumstoff.
			en=Do not go into the orchard after dark.
			en=The trees were moving, I swear they were moving!
			en=Grandpa planted every one of them with his own hands.
			en=Why do the apples never fall on the ground?
			en=Something is scratching at the cellar door again.
			en=Lock the windows and keep the lamp burning.
			en=Mother, the well is singing|the same song as last night.
			en=We should have sold this farm when we had the chance.
			en=Do not eat anything that grows out there.
			en=The roots have reached the kitchen floor.
			en=Can you hear them whispering your name?
			en=Run to the road and do not look back!
			de=Geh nach Einbruch der Dunkelheit nicht in den Obstgarten.
			de=Die Bäume haben sich bewegt, ich schwöre es!
			de=Opa hat jeden einzelnen davon mit eigenen Händen gepflanzt.
			de=Warum fallen die Äpfel nie auf den Boden?
			de=Etwas kratzt schon wieder an der Kellertür.
			de=Verriegel die Fenster und lass die Lampe brennen.
			de=Mutter, der Brunnen singt|dasselbe Lied wie letzte Nacht.
			de=Wir hätten den Hof verkaufen sollen, als wir konnten.
			de=Iss nichts, was da draußen wächst.
			de=Die Wurzeln sind bis in den Küchenboden gewachsen.
			de=Hörst du, wie sie deinen Namen flüstern?
			de=Lauf zur Straße und schau nicht zurück!
			""", """
			id=9900106
			title=Banners over Aldmere
			year=1989
			genres=3,2
			format=srt
			encoding=UTF-8
			duration=141
			popularity=990
			top=23
			colour=B8962E
			cast=Rowan Tallis,Kestrel Ambry,Oswin Dray
			director=Halvard Penn
			writer=Mira Cossel
			countries=Spain
			languages=English,Latin
			tagline.en=A kingdom divided. A river between them.
			tagline.de=Ein geteiltes Königreich. Ein Fluss zwischen ihnen.
			plot.en=Two rival sisters lead their armies to the river of Aldmere, where a single bridge decides the fate of the kingdom.
			plot.de=Zwei verfeindete Schwestern führen ihre Heere an den Fluss von Aldmere, wo eine einzige Brücke über das Königreich entscheidet.
			goof.en=One of the soldiers is wearing a wristwatch.
			goof.de=Einer der Soldaten trägt eine Armbanduhr.
			trivia.en=Over two thousand extras were hired for the battle at the bridge.
			trivia.de=Für die Schlacht an der Brücke wurden über zweitausend Statisten engagiert.
			en=Raise the banners, we march on the bridge at dawn.
			en=My sister will never kneel, and neither will I.
			en=Bring the horses, the river is rising fast.
			en=A crown is only heavy for those who doubt.
			en=Tell the archers to hold until they see the ford.
			en=Aldmere has stood for four hundred years.
			en=Burn the boats so that nobody thinks of running.
			en=I would rather lose the war than lose my sister.
			en=The old king spoke of peace,|but he kept his sword close.
			en=Send a rider north and pray he is quick.
			en=Every stone of this bridge was paid for in blood.
			en=Lower your swords, the war is over tonight!
			de=Hisst die Banner, wir marschieren im Morgengrauen zur Brücke.
			de=Meine Schwester wird niemals knien, und ich auch nicht.
			de=Holt die Pferde, der Fluss steigt schnell.
			de=Eine Krone ist nur für die schwer, die zweifeln.
			de=Sag den Bogenschützen, sie sollen bis zur Furt warten.
			de=Aldmere steht seit vierhundert Jahren.
			de=Verbrennt die Boote, damit keiner ans Fliehen denkt.
			de=Lieber verliere ich den Krieg als meine Schwester.
			de=Der alte König sprach vom Frieden,|doch sein Schwert trug er nah.
			de=Schickt einen Reiter nach Norden und betet, dass er schnell ist.
			de=Jeder Stein dieser Brücke wurde mit Blut bezahlt.
			de=Senkt die Schwerter, der Krieg ist heute Nacht vorbei!
			""", """
			id=9900107
			title=Cracking Pelgrave Manor
			year=1966
			genres=4,6
			format=srt
			encoding=UTF-8
			duration=97
			popularity=310
			top=
			colour=8C4A2F
			cast=Lionel Quarrie,Bettina Wexmoor,Rudi Anselm
			director=Arvid Tennel
			writer=Arvid Tennel,Posy Hamblin
			countries=United Kingdom
			languages=English
			tagline.en=He tunes pianos. Tonight he tunes a safe.
			tagline.de=Er stimmt Klaviere. Heute Nacht stimmt er einen Tresor.
			plot.en=A nervous piano tuner is hired to crack the safe of a country manor while a wedding party dances downstairs.
			plot.de=Ein nervöser Klavierstimmer soll den Tresor eines Landsitzes knacken, während unten eine Hochzeitsgesellschaft tanzt.
			goof.en=The safe door opens to the left in one shot and to the right in the next.
			goof.de=Die Tresortür öffnet sich in einer Einstellung nach links und in der nächsten nach rechts.
			trivia.en=The lead actor took piano lessons for three months before filming.
			trivia.de=Der Hauptdarsteller nahm vor dem Dreh drei Monate lang Klavierunterricht.
			en=I only came to tune the piano, I swear.
			en=Every lock has a note,|you just have to hear it.
			en=The bride's father keeps the key around his neck.
			en=Play something loud, I need to drill.
			en=Nobody suspects the man with the tuning fork.
			en=Pelgrave will be back from the garden in ten minutes.
			en=That was not in the plan, Harold!
			en=Hide the jewels in the cake, quickly.
			en=Why is the butler smiling at me like that?
			en=Next time, we rob a house without a band.
			de=Ich bin nur gekommen, um das Klavier zu stimmen, ehrlich.
			de=Jedes Schloss hat einen Ton,|man muss ihn nur hören.
			de=Der Vater der Braut trägt den Schlüssel um den Hals.
			de=Spiel etwas Lautes, ich muss bohren.
			de=Niemand verdächtigt den Mann mit der Stimmgabel.
			de=Pelgrave kommt in zehn Minuten aus dem Garten zurück.
			de=Das war nicht Teil des Plans, Harold!
			de=Versteck den Schmuck im Kuchen, schnell.
			de=Warum lächelt mich der Butler so an?
			de=Beim nächsten Mal rauben wir ein Haus ohne Kapelle aus.
			""", """
			id=9900108
			title=Kettlebrook Halt
			year=1952
			genres=7
			format=sub
			encoding=ISO-8859-1
			duration=88
			popularity=140
			top=
			colour=5B6B73
			cast=Agnes Pellow,Walter Brisk,Hattie Ormesby
			director=Leopold Sandry
			writer=Ruth Cawdell
			countries=United Kingdom
			languages=English
			tagline.en=She waited for every train. He was on none of them.
			tagline.de=Sie wartete auf jeden Zug. Er saß in keinem.
			plot.en=A young stationmaster at a lonely railway halt waits for the brother who promised to come home on the evening train.
			plot.de=Eine junge Bahnhofsvorsteherin an einer einsamen Haltestelle wartet auf ihren Bruder, der versprochen hat, mit dem Abendzug heimzukommen.
			goof.en=The station clock stands at twenty past four throughout the whole film.
			goof.de=Die Bahnhofsuhr steht den ganzen Film über auf zwanzig nach vier.
			trivia.en=The halt was a working branch-line station that closed a year after filming.
			trivia.de=Die Haltestelle lag an einer noch befahrenen Nebenstrecke, die ein Jahr nach dem Dreh stillgelegt wurde.
			en=The six-fifteen is late again, Mr Hobb.
			en=He wrote that he would be home for the harvest.
			en=Nobody gets off here unless they are lost.
			en=Sweep the platform, Nora, someone might be watching.
			en=I sold tickets to every soldier|and I counted them all back.
			en=Father wanted this station to go to a son.
			en=You cannot wait on a bench for ever.
			en=The letters stopped coming in the spring.
			en=Stay for tea, the last train is hours away.
			en=If he comes, he comes on the evening train.
			de=Der Zug um Viertel nach sechs kommt wieder zu spät, Herr Hobb.
			de=Er schrieb, er sei zur Ernte wieder zu Hause.
			de=Hier steigt keiner aus, der sich nicht verirrt hat.
			de=Feg den Bahnsteig, Nora, vielleicht sieht jemand zu.
			de=Ich habe jedem Soldaten eine Fahrkarte verkauft|und jeden Heimkehrer gezählt.
			de=Vater wollte, dass ein Sohn diesen Bahnhof bekommt.
			de=Man kann nicht ewig auf einer Bank warten.
			de=Im Frühling kamen keine Briefe mehr.
			de=Bleib zum Tee, der letzte Zug kommt erst in Stunden.
			de=Wenn er kommt, dann mit dem Abendzug.
			""", """
			id=9900109
			title=A Glass Falcon for Quenmark
			year=2016
			genres=5,2
			format=srt
			encoding=UTF-8
			duration=118
			popularity=170
			top=52
			colour=3F8FA6
			cast=Ysolde Grint,Tamas Vellacott,Odile Ferrow
			director=Joss Amberly-Kane
			writer=Tilde Norrvik
			countries=Norway,Canada
			languages=English
			tagline.en=Born in fire. Bound for the frozen north.
			tagline.de=Im Feuer geboren. Unterwegs in den gefrorenen Norden.
			plot.en=A glassblower's young apprentice breathes life into a falcon of glass and must carry it to a frozen king before it shatters.
			plot.de=Die junge Gehilfin eines Glasbläsers haucht einem gläsernen Falken Leben ein und muss ihn zu einem eingefrorenen König bringen, bevor er zerspringt.
			goof.en=The falcon's wings have five feathers in the forest and six at the castle.
			goof.de=Die Flügel des Falken haben im Wald fünf Federn und im Schloss sechs.
			trivia.en=The glass falcon was animated by hand over fourteen months.
			trivia.de=Der gläserne Falke wurde vierzehn Monate lang von Hand animiert.
			en=Breathe slowly, or the glass will crack.
			en=He has never flown further than the chimney.
			en=The king has been frozen for a hundred winters.
			en=Glass remembers the fire that made it.
			en=Hold him up to the sun|and he will find the way.
			en=Quenmark lies beyond the mountains of ice.
			en=Master, the falcon just blinked at me!
			en=Wrap him in wool, the wind bites tonight.
			en=If he shatters, I shatter with him.
			en=Sing to him, he likes the old songs.
			de=Atme langsam, sonst springt das Glas.
			de=Er ist nie weiter als bis zum Schornstein geflogen.
			de=Der König ist seit hundert Wintern eingefroren.
			de=Glas erinnert sich an das Feuer, das es geformt hat.
			de=Halt ihn in die Sonne,|dann findet er den Weg.
			de=Quenmark liegt hinter den Bergen aus Eis.
			de=Meister, der Falke hat mich gerade angeblinzelt!
			de=Wickel ihn in Wolle, der Wind beißt heute Nacht.
			de=Wenn er zerspringt, zerspringe ich mit ihm.
			de=Sing ihm etwas vor, er mag die alten Lieder.
			""", """
			id=9900110
			title=Codename Grey Larkspur
			year=1983
			genres=1,4
			format=sub
			encoding=UTF-8
			duration=106
			popularity=260
			top=
			colour=45505E
			cast=Vera Stannick,Kaspar Moland,Ike Treharne
			director=Siv Harkomb
			writer=Siv Harkomb,Len Oduya
			countries=Netherlands,Germany
			languages=English,Dutch
			tagline.en=The cargo is dangerous. The crew is worse.
			tagline.de=Die Ladung ist gefährlich. Die Mannschaft ist schlimmer.
			plot.en=A dismissed customs officer goes undercover on a cargo ship to catch the smugglers who framed her.
			plot.de=Eine entlassene Zollbeamtin heuert verdeckt auf einem Frachter an, um die Schmuggler zu fassen, die ihr ein Verbrechen angehängt haben.
			goof.en=The ship's name on the hull changes its spelling in the harbour scene.
			goof.de=In der Hafenszene ändert sich die Schreibweise des Schiffsnamens am Rumpf.
			trivia.en=The title comes from the code name painted on the smugglers' crates.
			trivia.de=Der Titel stammt vom Codenamen, der auf die Kisten der Schmuggler gemalt ist.
			en=Larkspur is not a flower, it is a shipment.
			en=Keep your head down and your papers clean.
			en=The captain counts the crates twice every night.
			en=They fired me for a crime I did not commit.
			en=Cut the engines, there is a patrol boat ahead!
			en=Nobody on this ship uses their real name.
			en=You swab the deck,|I will look in the hold.
			en=Grey crates go to Rotterdam, blue crates go overboard.
			en=Get the radio working before they find us.
			en=Welcome back to customs, Officer Vos.
			de=Larkspur ist keine Blume, sondern eine Lieferung.
			de=Kopf runter und die Papiere sauber halten.
			de=Der Kapitän zählt jede Nacht zweimal die Kisten.
			de=Sie haben mich für ein Verbrechen entlassen, das ich nicht begangen habe.
			de=Maschinen aus, da vorne ist ein Patrouillenboot!
			de=Auf diesem Schiff benutzt niemand seinen echten Namen.
			de=Du schrubbst das Deck,|ich sehe im Laderaum nach.
			de=Graue Kisten gehen nach Rotterdam, blaue gehen über Bord.
			de=Bring das Funkgerät zum Laufen, bevor sie uns finden.
			de=Willkommen zurück beim Zoll, Inspektorin Vos.
			""", """
			id=9900111
			title=Two Brides for Pfeffernuss Castle
			year=2019
			genres=6
			format=srt
			encoding=UTF-8
			duration=101
			popularity=95
			top=
			colour=D98C3C
			cast=Frieda Olm,Jasper Kettering,Malu Tessendorf
			director=Konstanze Rieble
			writer=Konstanze Rieble,Ole Fenske
			countries=Germany,Austria
			languages=German
			tagline.en=One castle. Two weddings. Not a single spare room.
			tagline.de=Ein Schloss. Zwei Hochzeiten. Kein einziges freies Zimmer.
			plot.en=A wedding planner books Pfeffernuss Castle for two feuding families on the same weekend and tries to hide it from both.
			plot.de=Eine Hochzeitsplanerin bucht Schloss Pfeffernuss für zwei verfeindete Familien am selben Wochenende und versucht, es vor beiden zu verbergen.
			goof.en=The bride's bouquet changes from roses to tulips during the speech.
			goof.de=Während der Rede wird aus dem Rosenstrauß der Braut ein Tulpenstrauß.
			trivia.en=The castle kitchen baked over three thousand spice biscuits for cast and crew.
			trivia.de=Die Schlossküche backte über dreitausend Gewürzkekse für Darsteller und Team.
			en=Two brides, one ballroom, and I am fine.
			en=Tell the band to play in the east wing now.
			en=Why are there two wedding cakes in the freezer?
			en=The Hubers and the Kleins have not spoken for thirty years.
			en=Smile and walk faster, the other groom is coming.
			en=Who invited the goat to the chapel?
			en=Nobody opens the door to the library,|understood?
			en=I booked this castle in January, thank you very much.
			en=Grandma is dancing at the wrong wedding again.
			en=Next year I am planning funerals, they are quieter.
			de=Zwei Bräute, ein Ballsaal, und mir geht es gut.
			de=Sag der Band, sie soll jetzt im Ostflügel spielen.
			de=Warum sind zwei Hochzeitstorten in der Tiefkühltruhe?
			de=Die Hubers und die Kleins reden seit dreißig Jahren nicht miteinander.
			de=Lächeln und schneller gehen, der andere Bräutigam kommt.
			de=Wer hat die Ziege in die Kapelle eingeladen?
			de=Niemand öffnet die Tür zur Bibliothek,|verstanden?
			de=Ich habe dieses Schloss im Januar gebucht, vielen Dank auch.
			de=Oma tanzt schon wieder auf der falschen Hochzeit.
			de=Nächstes Jahr plane ich Beerdigungen, die sind ruhiger.
			""", """
			id=9900112
			title=Voices under Lake Silvane
			year=1979
			genres=8
			format=sub
			encoding=ISO-8859-1
			duration=93
			popularity=215
			top=66
			colour=2E4A3F
			cast=Marit Quenby,Elias Vorhagen,Tove Lindrum
			director=Casimir Oddleif
			writer=Casimir Oddleif
			countries=Sweden
			languages=Swedish,English
			tagline.en=The village drowned. The singing did not.
			tagline.de=Das Dorf ertrank. Der Gesang nicht.
			plot.en=Divers mapping a flooded valley hear a church choir singing from the village that lies beneath the lake.
			plot.de=Taucher, die ein überflutetes Tal vermessen, hören einen Kirchenchor aus dem Dorf singen, das unter dem See liegt.
			goof.en=A diver's mask is completely dry in a shot that takes place under water.
			goof.de=In einer Unterwasserszene ist die Maske eines Tauchers völlig trocken.
			trivia.en=The sunken church was built in a swimming pool and flooded in a single night.
			trivia.de=Die versunkene Kirche wurde in einem Schwimmbad gebaut und in einer einzigen Nacht geflutet.
			en=There should be nothing down there but stones.
			en=Did you hear that? It sounds like a hymn.
			en=They flooded the valley the year I was born.
			en=The church bell rang at the bottom of the lake.
			en=Nobody dives after dark, that is the rule.
			en=Count the voices,|there are more than before.
			en=My grandmother sang in that choir.
			en=The rope is cut, we are not alone here.
			en=Pull me up, pull me up now!
			en=The lake wants one more voice for the choir.
			de=Da unten sollte nichts sein außer Steinen.
			de=Hast du das gehört? Es klingt wie ein Choral.
			de=Sie haben das Tal in meinem Geburtsjahr geflutet.
			de=Am Grund des Sees hat die Kirchenglocke geläutet.
			de=Nach Einbruch der Dunkelheit taucht keiner, das ist die Regel.
			de=Zähl die Stimmen,|es sind mehr als vorher.
			de=Meine Großmutter hat in diesem Chor gesungen.
			de=Das Seil ist durchgeschnitten, wir sind hier nicht allein.
			de=Zieh mich hoch, zieh mich sofort hoch!
			de=Der See will noch eine Stimme für den Chor.
			""", """
			id=9900113
			title=Salt Merchant of Corvanna
			year=1957
			genres=3,7
			format=srt
			encoding=UTF-8
			duration=132
			popularity=120
			top=
			colour=9E7E4F
			cast=Ilaria Santovic,Lucan Derisse,Aurel Bastide
			director=Teodor Malvic
			writer=Giselle Ambrun
			countries=Italy
			languages=Italian,English
			tagline.en=The duke owned the land. She owned the salt.
			tagline.de=Dem Herzog gehörte das Land. Ihr gehörte das Salz.
			plot.en=In a medieval port town, a young salt merchant defies a greedy duke who wants to tax the sea itself.
			plot.de=In einer mittelalterlichen Hafenstadt widersetzt sich eine junge Salzhändlerin einem gierigen Herzog, der sogar das Meer besteuern will.
			goof.en=A printed poster hangs on a door a century before printing reached the town.
			goof.de=An einer Tür hängt ein gedrucktes Plakat, ein Jahrhundert bevor der Buchdruck die Stadt erreichte.
			trivia.en=Real sea salt was used on set, so the costumes had to be washed every evening.
			trivia.de=Am Set wurde echtes Meersalz verwendet, deshalb mussten die Kostüme jeden Abend gewaschen werden.
			en=The sea belongs to no duke.
			en=Every grain of salt in Corvanna passes through my hands.
			en=Close the harbour gates and double the guard.
			en=My father died owing you nothing, my lord.
			en=Salt keeps the fish,|and the fish keep this town.
			en=You cannot tax the waves, Your Grace.
			en=Bring the ledgers, I will show them to the council.
			en=If the ships stop, the whole coast goes hungry.
			en=Sooner my salt goes into the sea than into your purse.
			en=Tonight the people of Corvanna choose their own master.
			de=Das Meer gehört keinem Herzog.
			de=Jedes Salzkorn in Corvanna geht durch meine Hände.
			de=Schließt die Hafentore und verdoppelt die Wache.
			de=Mein Vater starb, ohne Euch etwas zu schulden, mein Herr.
			de=Das Salz erhält den Fisch,|und der Fisch erhält diese Stadt.
			de=Die Wellen könnt Ihr nicht besteuern, Euer Gnaden.
			de=Bringt die Rechnungsbücher, ich lege sie dem Rat vor.
			de=Wenn die Schiffe ausbleiben, hungert die ganze Küste.
			de=Eher schütte ich mein Salz ins Meer als in Euren Beutel.
			de=Heute Nacht wählt das Volk von Corvanna seinen eigenen Herrn.
			""", """
			id=9900114
			title=Marrak Pass Expedition
			year=1963
			genres=2,1
			format=srt
			encoding=ISO-8859-1
			duration=124
			popularity=185
			top=
			colour=7D8F3A
			cast=Hollis Carrack,Yvette Lorimond,Bram Oakhurst
			director=Everett Sallow
			writer=Everett Sallow,June Pettifer
			countries=United States,Italy
			languages=English,Italian
			tagline.en=The mountain does not care how clever you are.
			tagline.de=Dem Berg ist es egal, wie klug du bist.
			plot.en=A mapmaker and a mule driver guide a stubborn professor across a mountain pass ahead of an early winter.
			plot.de=Eine Kartografin und ein Maultiertreiber führen einen sturen Professor vor dem frühen Wintereinbruch über einen Gebirgspass.
			goof.en=The snow on the professor's hat disappears between two close-ups.
			goof.de=Der Schnee auf dem Hut des Professors verschwindet zwischen zwei Großaufnahmen.
			trivia.en=The mules were borrowed from a local farmer who also appears as a shepherd.
			trivia.de=Die Maultiere stammten von einem Bauern aus der Gegend, der auch als Hirte zu sehen ist.
			en=The map says there is a bridge here.
			en=Professor, the mules do not care about your theories.
			en=Rope yourselves together and do not look down.
			en=Snow in September means the pass will close early.
			en=I drew this trail myself,|every bend and every stone.
			en=Bandits watch the pass from the old fort.
			en=Leave the books, we cannot carry them any further.
			en=That rockfall was no accident, someone is following us.
			en=Marrak Pass has swallowed better men than you.
			en=We make camp here and cross at first light.
			de=Laut Karte gibt es hier eine Brücke.
			de=Professor, den Maultieren sind Ihre Theorien egal.
			de=Seilt euch aneinander an und schaut nicht nach unten.
			de=Schnee im September heißt, der Pass wird früh gesperrt.
			de=Ich habe diesen Weg selbst gezeichnet,|jede Kurve und jeden Stein.
			de=Banditen beobachten den Pass von der alten Festung aus.
			de=Lasst die Bücher hier, wir können sie nicht weitertragen.
			de=Der Steinschlag war kein Zufall, jemand folgt uns.
			de=Der Marrak-Pass hat schon bessere Männer verschluckt als Sie.
			de=Wir schlagen hier das Lager auf und gehen im Morgengrauen hinüber.
			""", """
			id=9900115
			title=Pruitt Diner Closes Tonight
			year=1996
			genres=7,6
			format=sub
			encoding=UTF-8
			duration=89
			popularity=290
			top=
			colour=C23B4E
			cast=Loretta Quill,Marcus Delahay,Tibby Renwick
			director=Dana Kirrow
			writer=Dana Kirrow
			countries=United States
			languages=English
			tagline.en=The coffee is cold. The stories are not.
			tagline.de=Der Kaffee ist kalt. Die Geschichten nicht.
			plot.en=On the last night before an old roadside diner closes for good, its waitress, its cook and its regulars tell each other the truth.
			plot.de=In der letzten Nacht, bevor ein altes Diner an der Landstraße für immer schließt, sagen sich Kellnerin, Koch und Stammgäste die Wahrheit.
			goof.en=The same slice of pie is eaten twice in the same scene.
			goof.de=Dasselbe Stück Kuchen wird in derselben Szene zweimal gegessen.
			trivia.en=The whole film takes place in one room and was shot in nineteen days.
			trivia.de=Der ganze Film spielt in einem einzigen Raum und wurde in neunzehn Tagen gedreht.
			en=Last pot of coffee, make it count.
			en=Thirty years I have flipped eggs in this kitchen.
			en=You never tipped once, Earl, not once.
			en=The sign outside has not worked since Christmas.
			en=Sit down, the highway can wait a little.
			en=I always knew you took the money from the jar.
			en=Who is going to feed the cat behind the bins?
			en=Turn the jukebox up,|it is our last song.
			en=Tomorrow this place becomes a parking lot.
			en=Lock the door, but leave the light on.
			de=Die letzte Kanne Kaffee, genießt sie.
			de=Seit dreißig Jahren wende ich Eier in dieser Küche.
			de=Du hast nie Trinkgeld gegeben, Earl, kein einziges Mal.
			de=Das Schild draußen ist seit Weihnachten kaputt.
			de=Setz dich, der Highway kann ein bisschen warten.
			de=Ich wusste immer, dass du das Geld aus dem Glas genommen hast.
			de=Wer füttert jetzt die Katze hinter den Mülltonnen?
			de=Dreh die Jukebox lauter,|das ist unser letztes Lied.
			de=Morgen wird hier ein Parkplatz sein.
			de=Schließ die Tür ab, aber lass das Licht an.
			""", """
			id=9900116
			title=Ashen Wolf of Gravenholt
			year=1986
			genres=5,8
			format=srt
			encoding=UTF-8
			duration=109
			popularity=345
			top=29
			colour=5E5A66
			cast=Roswitha Kell,Anselm Dury,Birk Tolland
			director=Evert Tallqvist
			writer=Evert Tallqvist,Nessa Brume
			countries=Denmark,Germany
			languages=English,German
			tagline.en=When the forest burns, the wolf awakes.
			tagline.de=Wenn der Wald brennt, erwacht der Wolf.
			plot.en=After a forest fire, the villagers of Gravenholt are stalked by a grey wolf made of ash that no weapon can wound.
			plot.de=Nach einem Waldbrand werden die Dorfbewohner von Gravenholt von einem grauen Wolf aus Asche verfolgt, den keine Waffe verwunden kann.
			goof.en=The wolf's shadow falls the wrong way in the moonlit clearing.
			goof.de=Auf der mondhellen Lichtung fällt der Schatten des Wolfs in die falsche Richtung.
			trivia.en=The ash wolf was a puppet worked by four people hidden under the set.
			trivia.de=Der Aschewolf war eine Puppe, die von vier Leuten unter der Kulisse bewegt wurde.
			en=Do not let the ashes touch your skin.
			en=The old charcoal burner warned us about this.
			en=Bolt the door and build the fire up high.
			en=Bullets go straight through it like smoke.
			en=It only hunts those who lit the fire.
			en=Gravenholt has paid for that fire|with three of its sons.
			en=Rain, we need rain before the next full moon.
			en=I saw its eyes glowing like embers.
			en=Scatter salt on every threshold in the village.
			en=Give the forest back what we took from it.
			de=Lass die Asche nicht an deine Haut.
			de=Der alte Köhler hat uns davor gewarnt.
			de=Verriegel die Tür und schür das Feuer ordentlich.
			de=Kugeln gehen durch ihn hindurch wie durch Rauch.
			de=Er jagt nur die, die das Feuer gelegt haben.
			de=Gravenholt hat für dieses Feuer|mit drei seiner Söhne bezahlt.
			de=Regen, wir brauchen Regen vor dem nächsten Vollmond.
			de=Ich habe seine Augen wie Glut leuchten sehen.
			de=Streut Salz auf jede Schwelle im Dorf.
			de=Gebt dem Wald zurück, was wir ihm genommen haben.
			""", """
			id=9900117
			title=Paper Kings of Tillery Lane
			year=2001
			genres=7,4
			format=srt
			encoding=UTF-8
			duration=103
			popularity=375
			top=
			colour=2B3A67
			cast=Fintan Larkby,Osgood Pryce,Maeve Tolliver
			director=Aldous Brennick
			writer=Aldous Brennick
			countries=Ireland,United Kingdom
			languages=English
			tagline.en=Some invitations should never be printed.
			tagline.de=Manche Einladungen sollte man nie drucken.
			plot.en=Two brothers who run a failing print shop forge a royal invitation to win one last big order.
			plot.de=Zwei Brüder, die eine marode Druckerei führen, fälschen eine königliche Einladung, um einen letzten großen Auftrag zu ergattern.
			goof.en=The printing press keeps running although its plug is lying on the floor.
			goof.de=Die Druckmaschine läuft weiter, obwohl ihr Stecker auf dem Boden liegt.
			trivia.en=The print shop was still in business, and its owner taught the actors to set type.
			trivia.de=Die Druckerei war noch in Betrieb, und ihr Besitzer brachte den Schauspielern das Setzen bei.
			en=Ink on your hands means an honest living.
			en=The bank gives us until Friday, Con.
			en=Nobody checks the crown on an invitation.
			en=Dad would turn in his grave if he saw this.
			en=We print one more job,|and then we stop for good.
			en=Those are not wedding cards, those are fakes.
			en=Set it again, you misspelled the duchess.
			en=A policeman is asking for business cards, act normal.
			en=You always wanted to be somebody, didn't you?
			en=Tillery Lane has never seen a party like this.
			de=Tinte an den Händen heißt ehrliche Arbeit.
			de=Die Bank gibt uns bis Freitag Zeit, Con.
			de=Niemand prüft die Krone auf einer Einladung.
			de=Vater würde sich im Grab umdrehen, wenn er das sähe.
			de=Wir drucken noch einen Auftrag,|und dann hören wir für immer auf.
			de=Das sind keine Hochzeitskarten, das sind Fälschungen.
			de=Setz es noch einmal, du hast die Herzogin falsch geschrieben.
			de=Ein Polizist will Visitenkarten, benimm dich normal.
			de=Du wolltest doch immer jemand sein, oder?
			de=So ein Fest hat die Tillery Lane noch nie erlebt.
			""", """
			id=9900118
			title=Redline to Kassovar
			year=2024
			genres=1
			format=srt
			encoding=UTF-8
			duration=96
			popularity=30
			top=
			colour=B0302A
			cast=Tanja Ruzek,Milo Vantross,Esther Quaye
			director=Piet Oosterwold
			writer=Piet Oosterwold,Dara Lennix
			countries=Czech Republic,Germany
			languages=English,Czech
			tagline.en=No brakes. No stops. No second chances.
			tagline.de=Keine Bremsen. Kein Halt. Keine zweite Chance.
			plot.en=A train driver must keep a runaway freight train on its tracks while two gangs fight over its secret cargo.
			plot.de=Eine Lokführerin muss einen außer Kontrolle geratenen Güterzug auf den Gleisen halten, während zwei Banden um seine geheime Ladung kämpfen.
			goof.en=The train passes the same red barn three times during the chase.
			goof.de=Der Zug fährt während der Verfolgungsjagd dreimal an derselben roten Scheune vorbei.
			trivia.en=The locomotive was a retired museum engine that was repainted for the film.
			trivia.de=Die Lokomotive war eine ausgemusterte Museumslok, die für den Film neu lackiert wurde.
			en=The brakes are gone, hold on to something!
			en=Kassovar is ninety kilometres away and downhill all the way.
			en=Whatever is in that wagon, they will kill for it.
			en=Uncouple the last car before the bridge!
			en=I have driven this line for twenty years.
			en=Get off my roof,|this is not your train!
			en=Radio the station and tell them to clear the tracks.
			en=They are climbing over the coal wagons!
			en=If we hit the curve at this speed, we fly.
			en=Next stop Kassovar, whether they like it or not.
			de=Die Bremsen sind hin, halt dich irgendwo fest!
			de=Bis Kassovar sind es neunzig Kilometer, und zwar nur bergab.
			de=Was auch immer in dem Waggon ist, sie töten dafür.
			de=Koppelt den letzten Wagen vor der Brücke ab!
			de=Ich fahre diese Strecke seit zwanzig Jahren.
			de=Runter von meinem Dach,|das ist nicht euer Zug!
			de=Funk den Bahnhof an, sie sollen die Gleise räumen.
			de=Sie klettern über die Kohlewagen!
			de=Wenn wir mit diesem Tempo in die Kurve gehen, fliegen wir.
			de=Nächster Halt Kassovar, ob es ihnen passt oder nicht.
			""", """
			id=9900119
			title=A Ledger of Comets
			year=1974
			genres=3
			format=sub
			encoding=ISO-8859-1
			duration=115
			popularity=155
			top=77
			colour=1F2A44
			cast=Clementine Aske,Horace Pennifold,Lydia Marchbank
			director=Wilhelmina Stroud
			writer=Basil Eckford
			countries=United Kingdom
			languages=English,Latin
			tagline.en=He named the stars. She counted them.
			tagline.de=Er gab den Sternen Namen. Sie zählte sie.
			plot.en=In an eighteenth-century observatory, a housemaid secretly keeps the records that prove her famous master wrong about a returning comet.
			plot.de=In einer Sternwarte des achtzehnten Jahrhunderts führt ein Hausmädchen heimlich die Aufzeichnungen, die beweisen, dass sich ihr berühmter Herr bei einem wiederkehrenden Kometen irrt.
			goof.en=A modern zip is visible on the back of the master's coat.
			goof.de=Am Rücken des Mantels des Hausherrn ist ein moderner Reißverschluss zu sehen.
			trivia.en=The telescope on set was a working copy through which the moon could really be seen.
			trivia.de=Das Teleskop am Set war ein funktionierender Nachbau, mit dem man wirklich den Mond sehen konnte.
			en=Dust the lenses, but never touch the ledger.
			en=The comet will return in March, not in May.
			en=A maid does not write, Tilly, she sweeps.
			en=I have counted every night for seven years.
			en=The learned gentlemen will laugh at a housemaid.
			en=Look there, low above the chapel roof!
			en=His numbers are wrong,|and mine are right.
			en=Bring more candles, the sky is clear tonight.
			en=Put my name in the book, not his.
			en=The comet does not care who holds the pen.
			de=Wisch die Linsen ab, aber fass nie das Beobachtungsbuch an.
			de=Der Komet kehrt im März zurück, nicht im Mai.
			de=Ein Dienstmädchen schreibt nicht, Tilly, es fegt.
			de=Ich habe sieben Jahre lang jede Nacht gezählt.
			de=Die gelehrten Herren werden über ein Hausmädchen lachen.
			de=Sieh dort, tief über dem Kapellendach!
			de=Seine Zahlen sind falsch,|und meine sind richtig.
			de=Bring mehr Kerzen, der Himmel ist heute Nacht klar.
			de=Schreib meinen Namen ins Buch, nicht seinen.
			de=Dem Kometen ist es egal, wer die Feder hält.
			""", """
			id=9900120
			title=Someone Lives in Hesketh Court
			year=2013
			genres=8,7
			format=srt
			encoding=UTF-8
			duration=99
			popularity=230
			top=
			colour=4F3B5E
			cast=Imogen Trask,Rafe Colbeck,Winnie Adair
			director=Sorrel Blakemore
			writer=Sorrel Blakemore,Kit Renshaw
			countries=United Kingdom
			languages=English
			tagline.en=The rent is cheap. The last tenant never left.
			tagline.de=Die Miete ist billig. Der letzte Mieter ist nie ausgezogen.
			plot.en=A night nurse rents a cheap flat and slowly realises that the previous tenant is still living inside its walls.
			plot.de=Eine Nachtschwester mietet eine billige Wohnung und merkt langsam, dass der Vormieter noch immer in ihren Wänden lebt.
			goof.en=The number on the flat door is painted upside down in one scene.
			goof.de=In einer Szene steht die Nummer an der Wohnungstür auf dem Kopf.
			trivia.en=The whole building was a set whose walls could slide away for the camera.
			trivia.de=Das ganze Haus war eine Kulisse, deren Wände für die Kamera verschoben werden konnten.
			en=Why was the rent so low, Mr Hale?
			en=Someone has been drinking from my cups again.
			en=The landlord says nobody lived here before me.
			en=There is a cold draught coming from inside the wall.
			en=I come home at six and the bed is warm.
			en=Don't answer when it knocks three times.
			en=He left a note:|thank you for the company.
			en=My keys were in the freezer this morning.
			en=Flat six has been empty for twelve years.
			en=Get out of my flat, whoever you are!
			de=Warum war die Miete so niedrig, Herr Hale?
			de=Jemand hat schon wieder aus meinen Tassen getrunken.
			de=Der Vermieter sagt, vor mir habe hier niemand gewohnt.
			de=Aus dem Inneren der Wand zieht es kalt.
			de=Ich komme um sechs nach Hause, und das Bett ist warm.
			de=Antworte nicht, wenn es dreimal klopft.
			de=Er hat einen Zettel hinterlassen:|danke für die Gesellschaft.
			de=Heute Morgen lagen meine Schlüssel im Gefrierfach.
			de=Wohnung sechs steht seit zwölf Jahren leer.
			de=Raus aus meiner Wohnung, wer auch immer du bist!
			""", """
			id=9900121
			title=Mayor Gubbins Hides a Mermaid
			year=1993
			genres=6,5
			format=srt
			encoding=ISO-8859-1
			duration=92
			popularity=395
			top=
			colour=2FA39A
			cast=Clifford Pym,Ottilie Brannagh,Jem Whitcombe
			director=Prue Ollerenshaw
			writer=Prue Ollerenshaw
			countries=United Kingdom
			languages=English
			tagline.en=Vote for the mayor. Swim with the mermaid.
			tagline.de=Wählt den Bürgermeister. Schwimmt mit der Meerjungfrau.
			plot.en=In election week, a small-town mayor hides a stranded mermaid in the public swimming pool and has to keep her secret from the voters.
			plot.de=In der Wahlwoche versteckt ein Kleinstadtbürgermeister eine gestrandete Meerjungfrau im Hallenbad und muss sie vor den Wählern geheim halten.
			goof.en=The mermaid's tail is dry when she climbs out of the pool.
			goof.de=Die Schwanzflosse der Meerjungfrau ist trocken, als sie aus dem Becken steigt.
			trivia.en=The actress playing the mermaid spent six hours a day in make-up.
			trivia.de=Die Darstellerin der Meerjungfrau verbrachte täglich sechs Stunden in der Maske.
			en=The pool is closed for repairs, very big repairs.
			en=She ate all the goldfish from the town fountain.
			en=Nobody votes for a mayor who talks to fish.
			en=Madam, please stop singing during my speech.
			en=The chlorine makes her hair go green.
			en=If the newspaper finds out, I am finished.
			en=Tell the swimming club it is a shark,|that is easier.
			en=She wants to go home,|and home is the sea.
			en=Mayor Gubbins, why is the pool full of seaweed?
			en=Drive the van to the harbour, tonight she swims free.
			de=Das Bad ist wegen Reparaturen geschlossen, sehr großer Reparaturen.
			de=Sie hat alle Goldfische aus dem Stadtbrunnen gefressen.
			de=Niemand wählt einen Bürgermeister, der mit Fischen spricht.
			de=Gnädige Frau, bitte hören Sie auf, während meiner Rede zu singen.
			de=Vom Chlor werden ihre Haare grün.
			de=Wenn die Zeitung davon erfährt, bin ich erledigt.
			de=Sagt dem Schwimmverein, es sei ein Hai,|das ist einfacher.
			de=Sie will nach Hause,|und ihr Zuhause ist das Meer.
			de=Bürgermeister Gubbins, warum ist das Becken voller Seetang?
			de=Fahrt den Transporter zum Hafen, heute Nacht schwimmt sie frei.
			"""};

	private static final List<Movie> CATALOGUE = new ArrayList<>();
	/** Known players: device id to name and to stars, as the app last reported them. */
	private static final Map<String, String> NAMES = new HashMap<>();
	private static final Map<String, Integer> STARS = new HashMap<>();
	/** Coins waiting for a player's next app start; referral uses as "deviceId code". */
	private static final Map<String, Integer> CREDIT = new HashMap<>();
	private static final Set<String> REFERALS_USED = new HashSet<>();
	private static final Map<String, byte[]> PICTURES = new HashMap<>();

	static {
		for (String text : CATALOGUE_TEXT)
			CATALOGUE.add(new Movie(text));
		for (String player : PLAYERS) {
			String[] field = player.split(";");
			NAMES.put(field[2], field[0]);
			STARS.put(field[2], Integer.valueOf(field[1]));
		}
	}

	/**
	 * Starts the server once per JVM. The mark is a system property, because Robolectric loads its
	 * own copy of this class. Each request raises the system properties
	 * standin.requests and standin.requests.<path>; standin.query.<path> holds its last query.
	 */
	public static synchronized void start() throws Exception {
		if (System.getProperty("standin.started") != null)
			return;
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		// Used once now, before Robolectric's Conscrypt provider is installed; later use breaks it.
		sslContext.createSSLEngine();
		for (Movie movie : CATALOGUE)
			picture(movie.get("id"));

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("quizserver.example"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", new GameServer());
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "standin");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		System.setProperty("standin.started", "true");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		count(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
		try {
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			if ("POST".equals(exchange.getRequestMethod())) {
				// The app posts form data in the charset its content type names (ISO-8859-1).
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				Charset charset = type != null && type.contains("charset=")
						? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.ISO_8859_1;
				params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset));
			}
			body = answer(exchange.getRequestURI().getPath(), params);
			if (body == null) {
				status = 404;
				body = text("Not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = text("Error");
		}
		// -1: no body at all (a length of 0 would mean chunked)
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static synchronized void count(String path, String query) {
		System.setProperty("standin.requests", String.valueOf(Long.getLong("standin.requests", 0) + 1));
		System.setProperty("standin.requests." + path, String.valueOf(Long.getLong("standin.requests." + path, 0) + 1));
		System.setProperty("standin.query." + path, String.valueOf(query));
	}

	private static byte[] answer(String path, Map<String, String> p) throws IOException {
		String lang = "de".equals(p.get("language")) ? "de" : "en";
		switch (path) {
		case "/moviequiz-server/get_leveldata2.php":
			return text(levels(lang, number(p.get("lastUpdate"))));
		case "/moviequiz-server/adProvider.php":
			return text(AD_DELAY_CLICKED + "\n" + AD_DELAY_CLOSED + "\n");
		case "/moviequiz-server/search_movie2.php":
			return text(search(p.getOrDefault("search", "")));
		case "/moviequiz-server/get_highscore2.php":
			return text(highscore((int) number(p.get("stars"))));
		case "/moviequiz-server/check_referal2.php":
			return text(String.valueOf(useReferal(p.get("deviceId"), p.getOrDefault("referal", ""))));
		case "/moviequiz-server/get_movie2.php":
			if ("1".equals(p.get("returnNothing")))
				return new byte[0];
			Movie movie = find(p.getOrDefault("name", ""), p.get("year"));
			return text(movies(movie == null ? List.of() : List.of(movie), lang));
		case "/quiz-server/appstart3.php":
			return text(appstart(p.get("deviceId"), p.get("name"), (int) number(p.get("stars"))));
		case "/quiz-server/set_username2.php":
			return text(setName(p.get("deviceId"), p.get("name")));
		case "/quiz-server/delete_movie2.php":
			return text("OK");
		}
		Matcher m;
		if ((m = LIST.matcher(path)).matches())
			return text(movies(list(m.group(1)), m.group(2)));
		if ((m = PICTURE_ZIP.matcher(path)).matches())
			return pictureZip(m.group(1));
		if ((m = SUBTITLE.matcher(path)).matches()) {
			Movie movie = byId(m.group(1));
			return movie == null || !movie.get("format").equals(m.group(3)) ? null : subtitle(movie, m.group(2));
		}
		if ((m = PICTURE.matcher(path)).matches())
			return picture(m.group(1));
		return null;
	}

	/**
	 * Level rows of worlds B and C updated after lastUpdate. Each level has two rows more than
	 * rounds; the rows walk through the catalogue's quotations, three other titles as wrong answers.
	 */
	private static String levels(String lang, long lastUpdate) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<leveldata servertime=\"")
				.append(System.currentTimeMillis() / 1000).append("\">\n");
		int row = 0;
		for (int world = 2; world <= 3; world++) {
			for (int number = 1; number <= 15; number++) {
				int rounds = ROUNDS[number - 1];
				for (int i = 0; rounds > 0 && i < rounds + 2; i++, row++) {
					if (WORLD_UPDATED[world - 2] <= lastUpdate)
						continue;
					int pair = row % (CATALOGUE.size() * 12);
					int index = pair % CATALOGUE.size();
					Movie movie = CATALOGUE.get(index);
					List<String> lines = movie.lines(lang);
					int wrong = 1 + row % 3;
					xml.append("<level>").append(tag("wld", world)).append(tag("nbr", number)).append(tag("mdd", 0))
							.append(tag("mdt", TIME[number - 1])).append(tag("mdh", HARDCORE[number - 1]))
							.append(tag("ypq", 1)).append(tag("ypa", 1)).append(tag("rnd", rounds)).append(tag("gnr", 0))
							.append(tag("qst", lines.get(pair / CATALOGUE.size() % lines.size()).replace("|", " ")))
							.append(tag("asw", movie.get("title"))).append(tag("iid", movie.get("id")))
							.append(tag("yer", movie.get("year"))).append(tag("pic", BASE + "pic/" + movie.get("id") + ".jpg"));
					for (int w = 0; w < 3; w++)
						xml.append(tag("wr" + (w + 1), CATALOGUE.get((index + wrong + w) % CATALOGUE.size()).get("title")));
					xml.append("</level>\n");
				}
			}
		}
		return xml.append("</leveldata>\n").toString();
	}

	private static String search(String search) {
		StringBuilder lines = new StringBuilder();
		for (Movie movie : CATALOGUE) {
			if (movie.get("title").toLowerCase().contains(search.trim().toLowerCase()))
				lines.append(movie.get("title")).append(" (").append(movie.get("year")).append(")\n");
		}
		return lines.toString();
	}

	private static Movie find(String name, String year) {
		for (Movie movie : CATALOGUE) {
			if (movie.get("title").equalsIgnoreCase(name.trim())
					&& (year == null || year.isEmpty() || year.equals("0") || year.equals(movie.get("year"))))
				return movie;
		}
		return null;
	}

	private static Movie byId(String id) {
		for (Movie movie : CATALOGUE) {
			if (movie.get("id").equals(id))
				return movie;
		}
		return null;
	}

	/** The generated lists: newest first, most popular first, the top-rated ones, popular and recent. */
	private static List<Movie> list(String name) {
		List<Movie> list = new ArrayList<>(CATALOGUE);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		switch (name) {
		case "latest":
			list.sort(Comparator.comparingLong((Movie movie) -> number(movie.get("year"))).reversed());
			break;
		case "popular":
			list.sort(Comparator.comparingLong((Movie movie) -> number(movie.get("popularity"))).reversed());
			break;
		case "featured":
			list.removeIf(movie -> movie.get("top").isEmpty());
			list.sort(Comparator.comparingLong(movie -> number(movie.get("top"))));
			break;
		default:
			list.sort(Comparator.comparingDouble((Movie movie) -> number(movie.get("popularity"))
					/ (double) (thisYear - number(movie.get("year")) + 1)).reversed());
			list = list.subList(0, 4);
		}
		return list;
	}

	private static String movies(List<Movie> movies, String lang) {
		if (movies.isEmpty())
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<movies/>\n";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<movies>\n");
		for (Movie movie : movies) {
			String id = movie.get("id");
			StringBuilder genres = new StringBuilder();
			for (String genre : movie.get("genres").split(","))
				genres.append(genres.length() > 0 ? "," : "").append(GENRES[lang.equals("de") ? 1 : 0][Integer.parseInt(genre)]);
			xml.append("<movie>").append(tag("nme", movie.get("title"))).append(tag("iid", id)).append(tag("yer", movie.get("year")))
					.append(tag("pic", BASE + "pic/" + id + ".jpg"))
					.append(tag("sub", BASE + "sub/" + id + "-" + lang + "." + movie.get("format") + ".gz"))
					.append(tag("enc", movie.get("encoding"))).append(tag("fmt", movie.get("format")))
					.append(tag("dur", movie.get("duration"))).append(tag("tgl", movie.get("tagline." + lang)))
					.append(tag("plt", movie.get("plot." + lang))).append(tag("tpm", movie.get("top")))
					.append(tag("gnr", genres)).append(tag("spl", movie.get("languages")))
					.append(tag("sct", movie.get("countries"))).append(tag("cst", movie.get("cast")))
					.append(tag("drt", movie.get("director"))).append(tag("wrt", movie.get("writer")))
					.append(tag("gof", movie.get("goof." + lang))).append(tag("trv", movie.get("trivia." + lang)))
					.append("</movie>\n");
		}
		return xml.append("</movies>\n").toString();
	}

	/** The gzip'd subtitle: .srt with numbered, timed entries or .sub (MicroDVD, 25 frames a second). */
	private static byte[] subtitle(Movie movie, String lang) throws IOException {
		List<String> entries = new ArrayList<>();
		String[] fillers = FILLERS[lang.equals("de") ? 1 : 0];
		for (String line : movie.lines(lang)) {
			entries.add(line);
			if (entries.size() % 4 == 3)
				entries.add(fillers[entries.size() / 4 % fillers.length]);
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < entries.size(); i++) {
			int start = 5 + i * 4;
			if (movie.get("format").equals("sub")) {
				text.append("{").append(start * 25).append("}{").append((start + 3) * 25).append("}").append(entries.get(i)).append("\n");
			} else {
				text.append(i + 1).append("\n").append(String.format("00:%02d:%02d,000 --> 00:%02d:%02d,500", start / 60, start % 60,
						(start + 3) / 60, (start + 3) % 60)).append("\n").append(entries.get(i).replace("|", "\n")).append("\n\n");
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(text.toString().getBytes(movie.get("encoding")));
		}
		return bytes.toByteArray();
	}

	/** A plain placeholder poster: one solid colour per movie (from its id for movies not in the catalogue). */
	private static synchronized byte[] picture(String id) throws IOException {
		byte[] jpeg = PICTURES.get(id);
		if (jpeg == null) {
			Movie movie = byId(id);
			int rgb = movie != null ? Integer.parseInt(movie.get("colour"), 16) : Color.HSBtoRGB((id.hashCode() % 360) / 360f, 0.5f, 0.6f);
			BufferedImage image = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++)
					image.setRGB(x, y, rgb);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", bytes);
			jpeg = bytes.toByteArray();
			PICTURES.put(id, jpeg);
		}
		return jpeg;
	}

	/** Pictures of the level movies: those of the shipped world A (its asset) and of worlds B and C. */
	private static byte[] pictureZip(String lang) throws IOException {
		Set<String> ids = new LinkedHashSet<>();
		File asset = new File("src/main/assets/world1-" + lang + ".xml");
		if (asset.exists()) {
			Matcher m = IID.matcher(Files.readString(asset.toPath()));
			while (m.find())
				ids.add(m.group(1));
		}
		for (Movie movie : CATALOGUE)
			ids.add(movie.get("id"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String id : ids) {
				zip.putNextEntry(new ZipEntry(id + ".jpg"));
				zip.write(picture(id));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** First line the rank that the given stars reach, then the best players as stars-name. */
	private static synchronized String highscore(int stars) {
		List<String> devices = new ArrayList<>(STARS.keySet());
		devices.sort(Comparator.comparing((String device) -> STARS.get(device)).reversed().thenComparing(NAMES::get));
		int rank = 1;
		for (String device : devices) {
			if (STARS.get(device) > stars)
				rank++;
		}
		StringBuilder lines = new StringBuilder().append(rank).append("\n");
		for (String device : devices.subList(0, Math.min(20, devices.size())))
			lines.append(STARS.get(device)).append("-").append(NAMES.get(device)).append("\n");
		return lines.toString();
	}

	/** Records the player's name and stars; answers OK plus the referral coins earned since the last start. */
	private static synchronized String appstart(String device, String name, int stars) {
		if (device == null)
			return "OK";
		NAMES.put(device, name == null ? "Player" : name);
		STARS.put(device, stars);
		Integer coins = CREDIT.remove(device);
		return coins == null ? "OK" : "OK" + coins;
	}

	private static synchronized String setName(String device, String name) {
		if (device != null && name != null) {
			NAMES.put(device, name);
			STARS.putIfAbsent(device, 0);
		}
		return "OK";
	}

	/**
	 * True for the referral code of a known player other than the device itself, once per device
	 * and code. The code's owner gets coins on the next app start.
	 */
	private static synchronized boolean useReferal(String device, String code) {
		String owner = null;
		for (String known : NAMES.keySet()) {
			if (referal(known).equals(code))
				owner = known;
		}
		if (owner == null || device == null || owner.equals(device) || !REFERALS_USED.add(device + " " + code))
			return false;
		CREDIT.merge(owner, REFERAL_COINS, Integer::sum);
		return true;
	}

	/** The code the app shows for a device id: its first 8 characters, digits turned into letters. */
	static String referal(String device) {
		StringBuilder code = new StringBuilder();
		for (char c : device.substring(0, Math.min(8, device.length())).toCharArray())
			code.append(Character.isDigit(c) ? "ghknrstxyz".charAt(c - '0') : c);
		return code.toString();
	}

	private static Map<String, String> params(String raw, Charset charset) {
		Map<String, String> params = new HashMap<>();
		if (raw == null)
			return params;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(name, charset), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return params;
	}

	private static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String tag(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** One catalogue movie: its key=value lines; the keys "en" and "de" repeat, one quotation each. */
	private static class Movie {
		private final Map<String, List<String>> fields = new HashMap<>();

		Movie(String text) {
			for (String line : text.split("\n")) {
				int eq = line.indexOf('=');
				if (eq > 0)
					fields.computeIfAbsent(line.substring(0, eq), key -> new ArrayList<>()).add(line.substring(eq + 1));
			}
		}

		String get(String key) {
			List<String> values = fields.get(key);
			return values == null ? "" : values.get(0);
		}

		List<String> lines(String lang) {
			return fields.get(lang);
		}
	}
}
