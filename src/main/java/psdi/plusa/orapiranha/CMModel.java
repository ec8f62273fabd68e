/*
 * Looks up a model's name, its series name and its class from the model tables by model id. Each
 * static entry point wraps a Rap in a new CMModel and delegates to one of three private query
 * methods. The Rap is either passed in, built from a JDBC Connection, or built with the
 * no-argument constructor in the ora* variants. splitUIN is separate from the lookups and cuts a
 * string into segments by fixed character positions.
 */
package psdi.plusa.orapiranha;

import java.sql.Connection;

public class CMModel extends RapLogic {

	public CMModel(Rap rap) {
		super(rap); }

	public static String model(Rap rap, long modelid) throws Exception {
		return (new CMModel(rap)).model(modelid); }
		
	public static String modelSeries(Rap rap, long modelid) throws Exception {
		return (new CMModel(rap)).modelSeries(modelid); }

	public static String modelClass(Rap rap, long modelid) throws Exception {
		return (new CMModel(rap)).modelClass(modelid); }
		
	public static String model(Connection db, long modelid) throws Exception {
		return (new CMModel(new Rap(db))).model(modelid); }
		
	public static String modelSeries(Connection db, long modelid) throws Exception {
		return (new CMModel(new Rap(db))).modelSeries(modelid); }

	public static String modelClass(Connection db, long modelid) throws Exception {
		return (new CMModel(new Rap(db))).modelClass(modelid); }
		
	public static String oraModel(long modelid) throws Exception {
		return (new CMModel(new Rap())).model(modelid); }
		
	public static String oraModelSeries(long modelid) throws Exception {
		return (new CMModel(new Rap())).modelSeries(modelid); }

	public static String oraModelClass(long modelid) throws Exception {
		return (new CMModel(new Rap())).modelClass(modelid); }
		
	/**
	 * The positions skip characters 6, 11 and 14, so for "123456-7890-12-345" chapter is "123456",
	 * section "7890", figure "12" and item "345". A segment name other than the four gives null.
	 */
	public static String splitUIN(String uin, String segment) {
		if (segment.equalsIgnoreCase("chapter")) return substring(uin,0,6);
		if (segment.equalsIgnoreCase("section")) return substring(uin,7,11);
		if (segment.equalsIgnoreCase("figure")) return substring(uin,12,14);
		if (segment.equalsIgnoreCase("item")) return substring(uin,15,18);
		return null; }
		
	private static String substring(String s, int i1, int i2) {
		// A string too short for the requested end gives null instead of an exception, so a
		// truncated uin yields null for its later segments only.
		if (s.length()>=i2 && s.length()>=i1) return s.substring(i1,i2);
		else return null; }
	
	/**
	 * modelID is a long, so concatenating it into the SQL can only add a number.
	 */
	private String model(long modelID) throws RapException {
		return rap().query(
			"select Model"+
			" from PLUSACMModel where PLUSACMModelID = "+modelID); }
			
	/**
	 * Joins through SeriesID.
	 */
	private String modelSeries(long modelID) throws RapException {
		return rap().query(
			"select s.Series"+
			" from PLUSACMSeries s, PLUSACMModel m"+
			" where m.SeriesID = s.PLUSACMSeriesID"+
			" and m.PLUSACMModelID = "+modelID); }
		
	/**
	 * Reads the Class column from the same row that model() reads.
	 */
	private String modelClass(long modelID) throws RapException {
		return rap().query(
			"select Class"+
			" from PLUSACMModel where PLUSACMModelID = "+modelID); }

	}
