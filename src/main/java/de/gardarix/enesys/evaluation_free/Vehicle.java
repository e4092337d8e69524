package de.gardarix.enesys.evaluation_free;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static accessors that each read one field from a vehicle JSONObject. Most catch JSONException
 * and fall back to null, 0 or a fixed default, so a caller cannot tell a missing field from a
 * stored zero.
 */
public class Vehicle {

	private static final String MANUFACTURER = "Manufacturer";
	private static final String MODEL = "Model_name";
	private static final String TYPE = "Type";
	private static final String EV_ID = "ev_id";

	private static final String CAPACITY = "CAP_vehicle_battery";
	private static final String VOLTAGE_LEVEL = "VOLT_vehicle_battery";

	// Listen der Lade-Level:
	public enum ChargingLevel {

		/**
		 * Each level pairs a power in kW with the JSON key holding that level's value.
		 * getChargingLevels checks these keys in declaration order.
		 */
		LEVEL_1_8(1.8f, "CHT_vehicle_1,8kW"),
		LEVEL_2_3(2.3f, "CHT_vehicle_2,3kW"),
		LEVEL_2_7(2.7f, "CHT_vehicle_2,7kW"),
		LEVEL_3_0(3.0f, "CHT_vehicle_3kW"),
		LEVEL_3_2(3.2f, "CHT_vehicle_3,2kW"),
		LEVEL_3_6(3.6f, "CHT_vehicle_3,6kW"),
		LEVEL_4_6(4.6f, "CHT_vehicle_4,6kW"),
		LEVEL_6_6(6.6f, "CHT_vehicle_6,6kW"),
		LEVEL_7_4(7.4f, "CHT_vehicle_7,4kW"),
		LEVEL_11(11f, "CHT_vehicle_11kW"),
		LEVEL_22(22f, "CHT_vehicle_22kW"),
		LEVEL_50(50f, "CHT_vehicle_50kW"),
		LEVEL_120(120f, "CHT_vehicle_120kW");

		private float power;
		private String key;

		ChargingLevel(float pow, String key){
			this.power = pow;
			this.key = key;
		}

		private float power(){
			return power;
		}
		private String key(){
			return key;
		}

	}

	private static final String MAX_SPEED = "SPEED_vehicle_max";

	//Größe des Gepäckraums
	public enum LuggageSpace {
		/**
		 * getLuggageSpace classifies by max() alone, so a value equal to a max stays in its class.
		 */
		SMALL(0,500),
		MEDIUM(501,1000),
		BIG(1001,10000);

		private int min;
		private int max;

		LuggageSpace(int min, int max) {
			this.min = min;
			this.max = max;
		}
		private int max(){return max;	}
		private int min(){return min;	}
	}

	private static final String LUGGAGE_BOOT = "LUG_vehicle_pure";

	private static final String NUMBER_SEATS = "X_vehicle_seats";

	// Reichweiten
	public enum RangeType{
		COMBINED("CKM_vehicle_NEDC"),
		NEDC("EKM_vehicle_NEDC"),
		WINTER("EKM_vehicle_winter"),
		SOMMER("EKM_vehicle_summer");


		private String key;

		RangeType(String key){
			this.key = key;
		}

		private String key(){
			return key;
		}
	}

	private static final String MAX_LOAD = "LOAD_vehicle";

	private static final String CW_COEFFICIENT = "CW_vehicle";
	private static final String AREA_VEHICLE = "AREA_vehicle";
	private static final String MASS_VEHICLE = "MASS_vehicle";
	private static final String BATTERY_ENERGIE = "Battery_Energie";
	private static final String BATTERY_WARANTY_DE = "WAR_vehicle_battery_de";
	private static final String BATTERY_WARANTY_EN = "WAR_vehicle_battery_en";
	private static final String BATTERY_LEASE = "FEE_vehicle_battery";

	public enum Type{
		HYBRID("PHEV"),
		ELECTRIC("BEV");

		private String key;

		Type(String key){
			this.key = key;
		}

		public String key(){
			return key;
		}
	}



	public enum ConsumptionType{
		ELECTRIC("CONSMPT_vehicle_electric"),
		HYBRID_FUEL("CONSMPT_vehicle_fuel");

		private String key;

		ConsumptionType(String key){
			this.key = key;
		}

		private String key(){
			return key;
		}
	}

	private static final String SIZE_FUEL_TANK = "FUEL_vehicle_tank";

	private static final String COSTS = "COST_vehicle";

	private static final String OUT_OF_SALE_STATUS = "Out_of_sale";

	/**
	 * Each constant carries a string resource for its label, the charging powers in kW linked to
	 * it (some lists are empty), an icon resource and its JSON key.
	 */
	public enum Connector{
		NO_CONNECTOR(R.string.no_possibility,new float[]{0.0f},R.drawable.no_connector,"NO_Socket"),
		POSSIBLE_UNKNOWN(R.string.possible_unkown,new float[]{1.8f},R.drawable.no_idea,"Unknown"),
		DOMESTIC(R.string.domestic_230,new float[]{1.8f, 2.3f, 2.7f, 2.8f, 3.0f},R.drawable.domestic230,"CON_vehicle_domestic_230V"),
		CEEBLUE(R.string.cee_blue,new float[]{7.4f},R.drawable.cee_blue,"CON_vehicle_CEE_BLUE"),
		CEERED(R.string.cee_red, new float[]{3.6f,11f},R.drawable.cee_red,"CON_vehicle_CEE_RED"),
		WALL_BOX_TYPE_1(R.string.wall_1,new float[]{2.8f, 3.6f, 4.6f, 11f, 22f},R.drawable.wallbox,"CON_vehicle_wallbox_Type_1"),
		WALL_BOX_TYPE_2_1(R.string.wall_2, new float[]{},R.drawable.no_connector, "CON_vehicle_wallbox_Type_2_1ph"),
		WALL_BOX_TYPE_2_3(R.string.wall_3,new float[]{},R.drawable.no_connector, "CON_vehicle_wallbox_Type_2_3ph"),
		TYPE_2(R.string.type_2,  new float[]{3.0f,3.2f, 3.6f, 6.6f, 7.4f, 11f, 22f},R.drawable.type_2,"CON_vehicle_Type2"),
		TESLA_SUPER(R.string.tesla_super, new float[]{120f},R.drawable.no_connector,"CON_vehicle_TeslaSupercharger"),
		CHADEMO(R.string.chademo,new float[]{50f},R.drawable.chademo,"CON_vehicle_CHAdeMO"),
		FAST_STANDARD(R.string.fast_standard,new float[]{},R.drawable.no_connector,"Fast_charging_standard"),
		CCS(R.string.ccs,new float[]{50},R.drawable.ccs,"CON_vehicle_CCS");

		private int description;
		private float[] powerList;
		private int iconRessource;
		private String key;

		Connector(int description, float[] pow, int icon, String key){
			this.description = description;
			this.powerList = pow;
			this.iconRessource = icon;
			this.key = key;
		}


		public int description(){
			return description;
		}
		public float[] powerList(){
			return powerList;
		}
		public int iconRessource(){
			return iconRessource;
		}
		public String key(){
			return key;
		}
	}


	public enum OutOfSaleStatus{
		NO("no"),
		END_OF_SUPPORT("end_support"),
		ONLY_USED_CAR("used");

		private String status;

		OutOfSaleStatus(String status){
			this.status = status;
		}

		private String status(){
			return status;
		}
	}



	public Vehicle(){
		
	}


	//****************************************************************

	/**
	 * Methode um alle Keys zu erhalten. Da dort alle Infos enthalten sind.
	 * @param vehicle: JSONObject
	 */
	public static List<String> getKeysFromJsonObject(JSONObject vehicle){
		// Returns every top-level key in the order the JSONObject's iterator yields them. Nested
		// objects are not descended into.
		List<String> keys = new ArrayList<String>();
		Iterator<String> iterator = vehicle.keys();
		while(iterator.hasNext()){
			String key = iterator.next();
			keys.add(key);
		}
		return keys;
	}

	/**
	 * Methode um das Auto-Hersteller zu erhalten.
	 * @param vehicle
	 * @return
	 */
	public static String getManufacturer(JSONObject vehicle){
		// Null when the key is absent. The same holds for getType, getId and getModell.
		String manufacturer = null;
		try {
			manufacturer = vehicle.getString(MANUFACTURER);
		} catch (JSONException jse) {
		}
		return  manufacturer;

	}


	/**
	 * Methode um Informationen über Elektro oder Hybrid zu erhalten.
	 * @param vehicle: JSONObject
	 * @return
	 */
	public static String getType(JSONObject vehicle){
		String type = null;
		try {
			type = vehicle.getString(TYPE);
		} catch (JSONException jse) {
		}
		return type;
	}


	/**
	 * Methode um die ID eines Fahrzeugs zu erhalten
	 * @param vehicle: JSONObject
	 * @return
	 */
	public static String getId (JSONObject vehicle){
		String id = null;
		try {
			id = vehicle.getString(EV_ID);
		} catch (JSONException jse) {
		}
		return id;
	}

	/**
	 * Methode um das Model eines Fahrzeugs
	 * @param vehicle : JSONObject
	 * @return
	 */
	public static String getModell (JSONObject vehicle){
		String model = null;
		try {
			model = vehicle.getString(MODEL);
		} catch (JSONException jse) {
		}
		return model;
	}

	/**
	 * Methode um die verschiedenen verfügbaren Steckertypen zu erhalten
	 * @param vehicle : JSONFile
	 * @return
	 */
	public static List<Connector>getConnectorTypes(JSONObject vehicle){
		List<Connector>connector = new ArrayList<Connector>();
		Connector[] connectArray = Connector.values();
			// Each connector is read in its own try. A missing key only drops that connector and
			// logs one error, and the scan continues. The result keeps enum declaration order.
			for (int i = 0; i < connectArray.length; i++){
				float power = 0;
				try {
					power = (float) vehicle.getDouble(connectArray[i].key());
				}catch(JSONException jse){
					Log.e("Vehicle:",jse.toString());
				}

				// A connector with a missing or zero value is left out. Any nonzero value,
				// negative included, counts as present.
				if(power != 0){
					connector.add(connectArray[i]);
				}
			}
			return connector;
	}

	/**
	 * Methode um die Leistung eines Steckers zu erhalten
	 * @param vehicle JSONFile
	 * @param connectorType : Steckertyp, dessen Leistung gelesen wird
	 * @return
	 */
	public static float getConnectorPower(JSONObject vehicle,Connector connectorType){
		// A missing key yields 0, the same as a stored 0.
		float power = 0;
		try {
			power = (float) vehicle.getDouble(connectorType.key());
		}catch(JSONException je){
			Log.e("Vehicle", je.toString());
		}
	return power;
	}

	/**
	 * Methode um die Masse des Fahrzeugs zu erhalten
	 * @param vehicle: JSONFile
	 * @return
	 */
	public static float getMass(JSONObject vehicle){
		// 1500 is used both when the key is missing and when the stored value is not positive.
		float mass = 1500;
		try{
			mass = (float)vehicle.getDouble(MASS_VEHICLE);
		}catch (JSONException jne){
			Log.e("Vehicle", jne.toString());
		}
		// The negated test also catches NaN, which fails every comparison, so 0, -3 and NaN all
		// become 1500.
		if(!(mass > 0))
			mass = 1500;
		return mass;
	}

	/**
	 * Methode um die Luftquerschnittsfläche des Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static float getAirSurface(JSONObject vehicle){
		// Same fallback rule as getMass, with 2.2 as the default.
		float surface = 2.2f;
		try {
			surface = (float) vehicle.getDouble(AREA_VEHICLE);
		}catch (JSONException jse){
			Log.e("Vehicle", jse.toString());
		}
		if(!(surface > 0))
			surface = 2.2f;

		return surface;
	}

	/**
	 * Methode um den cw-Koeffizienten des Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static float getCwCoefficient(JSONObject vehicle){
		// Same fallback rule as getMass, with 0.5 as the default.
		float cw = 0.5f;
		try {
			cw = (float) vehicle.getDouble(CW_COEFFICIENT);
		}catch (JSONException jse){
			Log.e("Vehicle", jse.toString());
		}
		if(!(cw > 0))
			cw = 0.5f;

		return cw;
	}

	/**
	 * Methode um die angegebene nutzbare Batteriekapazität des Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static float getUsableBatteryCapacity(JSONObject vehicle) {
		// Unlike getMass, no default is substituted: a missing key gives 0.
		float capacity = 0;
		try {
			capacity = (float) vehicle.getDouble(CAPACITY);
		} catch (JSONException jse) {
		}
		return capacity;
	}

	/**
	 * Methode um das angegebene Spannungsniveau der Batterie zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static int getVoltageLevelBattery(JSONObject vehicle) {
		int voltage = 0;
		try {
			voltage = vehicle.getInt(VOLTAGE_LEVEL);
		} catch (JSONException jse) {
		}
		return voltage;
	}

	/**
	 * Methode um die maximale Geschwindigkeit eines Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static int getMaxSpeed(JSONObject vehicle) {
		int maxSpeed = 0;
		try {
			maxSpeed = vehicle.getInt(MAX_SPEED);
		} catch (JSONException jse) {
		}
		return maxSpeed;
	}

	/**
	 * Methode um die verschiedenen verfügbaren Ladeniveaus zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static List<ChargingLevel>getChargingLevels(JSONObject vehicle){
		List<ChargingLevel>level = new ArrayList<ChargingLevel>();
		ChargingLevel[] levelArray = ChargingLevel.values();
		// Each level has its own try, so a level whose key is missing or non-numeric is skipped
		// and the levels declared after it are still checked.
		for (int i = 0; i < levelArray.length; i++) {
			try {
				Log.d("AllLevels = ", "" + levelArray[i]);
				float chargingTime = (float) vehicle.getDouble(levelArray[i].key());
				Log.d("level:", "" + chargingTime);
				if (chargingTime != 0) {
					level.add(levelArray[i]);
				}
			}catch(JSONException jse){
				Log.e("Vehicle:",jse.toString());
			}
		}
		return level;
	}


	/**
	 * Methode um die verschiedenen Ladezeiten zu erhalten
	 * @param vehicle JSONFile
	 * @param levelType Level Typ der Ladezeit
	 * @return
	 */
	public static float getChargingTime(JSONObject vehicle,ChargingLevel levelType) {
		// Reads the same key that getChargingLevels uses to decide availability. A missing key
		// gives 0.
		float time = 0;
		try {
			time = (float) vehicle.getDouble(levelType.key());
		} catch (JSONException jse) {
			Log.e("Vehicle", jse.toString());
		}
		return time;
	}

	/**
	 * Methode um die Gepäckraumgröße eines Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return LuggageSpace
	 */
	public static LuggageSpace getLuggageSpace(JSONObject vehicle){

		// A missing key counts as 0 and so lands in SMALL.
		float space = getExactLuggageSpace(vehicle);
		LuggageSpace result;
		// Up to and including each class's max: 500 gives SMALL, 501 and 1000 give MEDIUM, and
		// anything above 1000 gives BIG.
		if(LuggageSpace.SMALL.max() >= space)
			result = LuggageSpace.SMALL;
		else if(LuggageSpace.MEDIUM.max() >= space)
			result = LuggageSpace.MEDIUM;
		else
			result = LuggageSpace.BIG;

		return result;
	}

	/**
	 * Methode um die genaue Gepäckraumgröße eines Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static int getExactLuggageSpace (JSONObject vehicle) {
		int luggageSpace = 0;
		try {
			luggageSpace = vehicle.getInt(LUGGAGE_BOOT);
		} catch (JSONException jse) {
		}

		return luggageSpace;
	}

	/**
	 * Methode um die Anzahl der Sitze zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static int getSeats(JSONObject vehicle) {
		int seats = 0;
		try {
			seats = vehicle.getInt(NUMBER_SEATS);
		} catch (JSONException jse) {
		}
		return seats;
	}


	/**
	 * Methode um die verschiedenen möglichen Rechentypen für die Reichweite zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static List<RangeType>getRangeTypes(JSONObject vehicle){
		List<RangeType>type = new ArrayList<RangeType>();
		RangeType[] enumArray = RangeType.values();
		// As in getChargingLevels, a missing or non-numeric key skips only its own range type.
		for (int i = 0; i < enumArray.length; i++) {
			try {
				float range = (float) vehicle.getDouble(enumArray[i].key());
				if (range != 0) {
					type.add(enumArray[i]);
				}
			}catch (JSONException jse){
				Log.e("Vehicle:",jse.toString());
			}
		}
		return type;
	}


	/**
	 * Methode um die Reichweite mit Elektro zu erhalten
	 * @param vehicle
	 * @param range
	 * @return
	 */
	public static float getElectricRange(JSONObject vehicle,RangeType range){
		float rangeE = 0;
		try {
			rangeE = (float) vehicle.getDouble(range.key());
		}catch(JSONException jse){
			Log.e("Vehicle",jse.toString());
		}
		return rangeE;
	}

	/**
	 * Methode um die maximale Nutzlast des Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static int getMaximumPayload(JSONObject vehicle) {
		int payload = 0;
		try {
			payload = vehicle.getInt(MAX_LOAD);
		} catch (JSONException jse) {
		}
		return payload;
	}

	/**
	 * Methode um die Art des Verbrauchs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static List<ConsumptionType>getConsumptionType(JSONObject vehicle){
		List<ConsumptionType>consumption = new ArrayList<ConsumptionType>();
		ConsumptionType[] typeArray = ConsumptionType.values();
		// As in getChargingLevels, a missing or non-numeric key skips only its own type.
		for (int i = 0; i < typeArray.length; i++) {
			try {
				float consumptionValue = (float) vehicle.getDouble(typeArray[i].key());
				if (consumptionValue != 0) {
					consumption.add(typeArray[i]);
				}
			}catch(JSONException jse){
				Log.e("Vehicle:",jse.toString());
			}
		}
		return consumption;
	}

	/**
	 * Methode um den Energieverbrauch zu einer bestimmten Verbrauchsart zu erhalten
	 * @param vehicle JSONFile
	 * @param consumptionType Verbrauchsart
	 * @return
	 */
	public static float getEnergieConsumption(JSONObject vehicle,ConsumptionType consumptionType) {
		float consumption = 0;
		try {
			consumption = (float) vehicle.getDouble(consumptionType.key());
		} catch (JSONException jse) {
			Log.e("Vehicle", jse.toString());
		}
		return consumption;
	}

	/**
	 *Methode um Tankgröße zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static float getFuelTankSize(JSONObject vehicle) {
			float fuelTankSize = 0;
			try {
				fuelTankSize	= (float) vehicle.getDouble(SIZE_FUEL_TANK);
			} catch (JSONException jse) {
			}
			return fuelTankSize;
	}

	/**
	 * Methode um Leasing der Batterie zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static float getMonthlyLease(JSONObject vehicle) {
		float monthlyLease = 0;
		try {
			monthlyLease = (float) vehicle.getDouble(BATTERY_LEASE);
		} catch (JSONException jse) {
		}
		return monthlyLease;
	}

	/**
	 * Methode um Garantie auf englisch Erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static String getWarantyConditions (JSONObject vehicle) {
		String warantyConditions = null;
		try {
			warantyConditions = vehicle.getString(BATTERY_WARANTY_EN);
		} catch (JSONException jse) {
		}
		return warantyConditions;
	}

	/**
	 * Methode um Kosten des Fahrzeugs zu erfahren
	 * @param vehicle JSONFile
	 * @return
	 */
	public static int getCosts(JSONObject vehicle) {
		int costs = 0;
		try {
			costs = vehicle.getInt(COSTS);
		} catch (JSONException jse) {
		}
		return costs;
	}

	/**
	 * Methode um einen Außer Vertriebsstatus eines Fahrzeugs zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static OutOfSaleStatus getOutOfSaleStatus(JSONObject vehicle) {
		OutOfSaleStatus type	= null;
		try {
			// Matching is exact and case-sensitive. An absent key or an unknown status returns
			// null.
			String status = vehicle.getString(OUT_OF_SALE_STATUS);

			OutOfSaleStatus[] typeArray = OutOfSaleStatus.values();
			for(int i = 0; i < typeArray.length;i++){
				if(typeArray[i].status().equals(status)){
					return typeArray[i];
				}
			}
		} catch (JSONException jse) {
		}
		return type;
	}

	/**
	 * Methode um Fahrzeugmasse zu erhalten
	 * @param vehicle JSONFile
	 * @return
	 */
	public static float getVehicleMass(JSONObject vehicle){
		// Unlike getMass, no default is applied: a missing or non-positive value is returned as
		// is.
		float mass = 0;
		try {
			mass = (float) vehicle.getDouble(MASS_VEHICLE);
		}catch (JSONException jse){
		}
		return mass;
	}

	/**
	 * Parses a bracketed, comma-separated number list stored as a string, e.g. "[12.5,13,14]"
	 * gives [12.5, 13.0, 14.0].
	 */
	public static List<Double> getBatteryEnergieList(JSONObject vehicle){
		String energieSring = "";
		List<Double>doubleList = new ArrayList<Double>();
		try {
			// On a missing key the string stays empty, and the check below returns an empty list.
			energieSring = (String) vehicle.get(BATTERY_ENERGIE);
		}catch (JSONException jse){
			Log.e("Vehicle",jse.toString() + " Fehler beim Auslesen der Energie Liste");
		}

		// Ohne Energie-Liste gibt es nichts zu parsen, auch nicht in einer leeren "[]"
		if(energieSring.isEmpty() || energieSring.equals("[]"))
			return doubleList;

		String[] split = energieSring.split(",");
		for(String s:split){
			// Only the first piece carries "[" and only the last carries "]". Any text before "["
			// or after "]" is dropped.
			if(s.contains("[")) {
				String[] s2 = s.split(Pattern.quote("["));
				s = s2[1];
			}
			if(s.contains("]")){
				String[] s3 = s.split(Pattern.quote("]"));
				s = s3[0];
			}

			// A piece that is not a number, e.g. the empty one in "[1,,2]", makes parseDouble
			// throw NumberFormatException, which is not caught here.
			Double d = Double.parseDouble(s);
			doubleList.add(d);
		}
		return doubleList;
	}
}
