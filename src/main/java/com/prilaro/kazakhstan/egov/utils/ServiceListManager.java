/*
 * Loads a catalogue of categories, sub-categories and services from a bundled raw JSON resource,
 * and maps service ids to the activity that handles them. A lazily created singleton parses only
 * the top-level categories when it is built. parseSubCategories and then parseServices later
 * reopen the same resource and stream through it with JsonReader, filling one category's sections
 * and then one section's content on demand. Lookups by id search only what has been loaded so far.
 * getServiceIntentInternal builds a launch Intent carrying the service prefix and, when found, the
 * catalogue entry; loadServices runs the two parsing steps off the UI thread behind a progress
 * dialog and then calls back.
 */
package com.prilaro.kazakhstan.egov.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.BasePaymentActivity;
import com.prilaro.kazakhstan.egov.activity.BaseServiceActivity;
import com.prilaro.kazakhstan.egov.activity.Service2101Activity;
import com.prilaro.kazakhstan.egov.activity.ServiceSR06Activity;
import com.prilaro.kazakhstan.egov.model.CatalogCategory;
import com.prilaro.kazakhstan.egov.model.CatalogService;
import com.prilaro.kazakhstan.egov.model.CatalogSubCategory;
import com.prilaro.kazakhstan.egov.utils.constants.ServicePrefixEnum;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ServiceListManager {
	
	public enum ServiceType implements Serializable
	{
		SERVICE, PAYMENT, HELP
	}
	
	/**
	 * Holds one section's items in three lists. Each list starts empty, so a key absent from the
	 * JSON leaves an empty list rather than null, and getServiceById relies on that when it
	 * iterates all three.
	 */
	public static class ServiceGroupSectionContent implements Serializable
	{
		private static final long serialVersionUID = -46341985872897927L;
		public ArrayList<CatalogService> services = new ArrayList<CatalogService>();
		/**
		 * When Gson binds this class the JSON key is "information". parseServices does not bind
		 * this class with Gson; it matches the keys "service", "information" and "payment" itself.
		 */
		@SerializedName("information")
		public ArrayList<CatalogService> informations = new ArrayList<CatalogService>();
		public ArrayList<CatalogService> payments = new ArrayList<CatalogService>();
	}
	
	/**
	 * Filled by the constructor with the top-level categories in file order. Each category's
	 * sections and each section's content stay unset until parseSubCategories and parseServices
	 * fill them.
	 */
	private ArrayList<CatalogCategory> serviceGroups;
	private ArrayList<CatalogService> services;
	/**
	 * Shared instance built on the first getInstance call; the Context passed to later calls is
	 * ignored.
	 */
	private static ServiceListManager instance;
	
	/**
	 * Reads the top-level category array once, at construction. An IOException during parsing is
	 * printed and swallowed, leaving serviceGroups with whatever categories were read before it.
	 * The finally block closes the reader whether parsing succeeded or not.
	 */
	private ServiceListManager (Context c)
	{
		JsonReader jReader = null;
		try {
			jReader = new JsonReader(new InputStreamReader(c.getResources().openRawResource(R.raw.json_production), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			parseCategories(jReader, c);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (jReader != null) {
				try {
					jReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static ServiceListManager getInstance (Context c)
	{
		// Lazy creation: only the first caller's Context is used to read the resource.
		if(instance == null)
		{
			instance = new ServiceListManager(c);
		}
		return instance;
	}
	
	/**
	 * Parse the service groups
	 * @param jReader
	 * @param c
	 * @throws IOException
	 */
	private void parseCategories (JsonReader jReader, Context c) throws IOException
	{
		// The resource root must be a JSON array. Each element is bound whole by Gson into one
		// CatalogCategory, so list indexes match the array positions that the later parse methods
		// navigate by.
		jReader.beginArray();
		serviceGroups = new ArrayList<CatalogCategory>();
		Gson gson = new Gson();
		while(jReader.hasNext())
		{
			CatalogCategory serviceGroup = gson.fromJson(jReader, CatalogCategory.class);	
			serviceGroups.add(serviceGroup);
		}

	}
	
	/**
	 * Parse the sections of a service group
	 * @param c
	 * @param groupIndex
	 * @throws IOException
	 */
	public void parseSubCategories (Context c, int groupIndex) throws JsonIOException, JsonSyntaxException, IOException
	{
		// Reopens the resource from the start, because the constructor's reader is already closed.
		// The navigation below assumes groupIndex is the same array position as in serviceGroups.
		JsonReader jReader = new JsonReader(new InputStreamReader(c.getResources().openRawResource(R.raw.json_production), "UTF-8"));
		Gson gson = new Gson();
		try {
		jReader.beginArray();
		// Skips the earlier categories whole. For example, groupIndex 2 skips elements 0 and 1, so
		// the next object is the third category.
		for (int i=0; i<groupIndex; i++) {	
			jReader.skipValue();
		}
		jReader.beginObject();
		
		// Sections parsed earlier for this group are replaced, so calling again does not duplicate
		// them, but it also drops any content already loaded into them.
		serviceGroups.get(groupIndex).setSections(new ArrayList<CatalogSubCategory>());
		
		boolean isEndReached = false;
		while (!isEndReached) {
			// Walks the category's members and skips the values of all other members. The loop
			// stops at the first "subCategories" name or at the end of the object; in the second
			// case the group keeps an empty section list.
			JsonToken token = jReader.peek();
			switch (token) {
			case BOOLEAN:
			case NUMBER:
			case STRING:
			case BEGIN_OBJECT:
				jReader.skipValue();
				break;
				
			case END_OBJECT:
				isEndReached = true;
				break;
				
			case BEGIN_ARRAY:
			case NULL:
				jReader.skipValue();
				break;
				
			case NAME:
				String name = jReader.nextName();
				if(name.equals("subCategories")){
					jReader.beginArray();
					
					while (jReader.hasNext()) {
						jReader.peek();
						// Each sub-category is bound by Gson and given a back-reference to its
						// category before being appended in file order.
						CatalogSubCategory sectionOfGroup = gson.fromJson(jReader, CatalogSubCategory.class);
						sectionOfGroup.setServiceGroup(serviceGroups.get(groupIndex));
						serviceGroups.get(groupIndex).getSections().add(sectionOfGroup);
					}
		
					jReader.endArray();
					jReader.close();
					
					// Stops after the array, so the rest of the category object is never read.
					isEndReached = true;
				}
				break;
				
			default:
				break;
			}
		}
		} finally {
			// Closes the reader on every exit, including exceptions thrown while navigating or
			// binding.
			jReader.close();
		}
	}
	
	/**
	 * Parse only the services of a service group section
	 * @param c
	 * @param groupIndex
	 * @param pos
	 * @throws IOException
	 */
	public void parseServices (Context c, int groupIndex, int pos) throws IOException
	{
		// Precondition: parseSubCategories has already run for groupIndex, because the section at
		// pos is looked up in the list that method creates.
		JsonReader jReader = new JsonReader(new InputStreamReader(c.getResources().openRawResource(R.raw.json_production), "UTF-8"));
	
		try {
		jReader.beginArray();
		// Same positional navigation as parseSubCategories: skip groupIndex categories, then scan
		// the chosen category's members for "subCategories".
		for (int i=0; i<groupIndex; i++) {
			jReader.skipValue();
		}
		jReader.beginObject();

		boolean isEndReached = false;
		while (!isEndReached) {
			JsonToken token = jReader.peek();
			switch (token) {
			case BOOLEAN:
			case NUMBER:
			case STRING:
			case BEGIN_OBJECT:
				jReader.skipValue();
				break;
				
			case END_OBJECT:
				isEndReached = true;
				break;
				
			case BEGIN_ARRAY:
			case NULL:
				jReader.skipValue();
				break;
				
			case NAME:
				String name = jReader.nextName();
				if(name.equals("subCategories")){
					jReader.beginArray();

					// Skips the earlier sub-categories; pos 0 skips none and enters the first one.
					for (int i=0; i<pos; i++) {
						jReader.skipValue();
					}
					
					jReader.beginObject();
					
					// Leaves the reader on the value of the section's "content" member. That value
					// is expected to be an array, and only its first object is read below.
					findElementInObject(jReader, "content");
					
					jReader.beginArray();
					jReader.beginObject();
					
					boolean endParsingServices = false;
					// Replaces the section's content with fresh empty lists before filling it, so
					// repeated calls start over.
					serviceGroups.get(groupIndex).getSections().get(pos).setContent(new ServiceGroupSectionContent());
					while (!endParsingServices) {
						JsonToken tok = jReader.peek();
						switch(tok){
						case END_OBJECT:
							endParsingServices = true;
							break;
						// Each name opens an array of services. "service", "information" and
						// "payment" reset and fill services, informations and payments
						// respectively. For any other name the array is still read and each item
						// is parsed and linked, but it is added to no list.
						case NAME:
							String nameService = jReader.nextName();
							if(nameService.equals("service")) {
								serviceGroups.get(groupIndex).getSections().get(pos).getContent().services = new ArrayList<CatalogService>();
							}
							else if(nameService.equals("information")) {
								serviceGroups.get(groupIndex).getSections().get(pos).getContent().informations = new ArrayList<CatalogService>();
							}
							else if(nameService.equals("payment")) {
								serviceGroups.get(groupIndex).getSections().get(pos).getContent().payments = new ArrayList<CatalogService>();
							}
							jReader.beginArray();
							
							// Each element is bound by Gson and linked back to its section before
							// being appended. For example, a "payment" array of two objects yields
							// two entries in payments, both pointing at section pos.
							while(jReader.hasNext() && !jReader.peek().equals(JsonToken.END_ARRAY)) {
								CatalogService currentService = new Gson().fromJson(jReader, CatalogService.class);
								currentService.setServiceGroupSection(serviceGroups.get(groupIndex).getSections().get(pos));
								if(nameService.equals("service")) {
									serviceGroups.get(groupIndex).getSections().get(pos).getContent().services.add(currentService);
								}
								else if(nameService.equals("information")) {
									serviceGroups.get(groupIndex).getSections().get(pos).getContent().informations.add(currentService);
								}
								else if(nameService.equals("payment")) {
									serviceGroups.get(groupIndex).getSections().get(pos).getContent().payments.add(currentService);
								}
							}
							
							jReader.endArray();
							break;
						default:
							jReader.skipValue();
							break;
						}
					}
					jReader.close();
					isEndReached = true;
				}
				break;
				
			default:
				break;
			}
		}
		} finally {
			jReader.close();
		}
		
	}
	
	/**
	 * Consumes member names of the current object until one equals gotoName, skipping the values
	 * of the others. It returns with the reader positioned on that member's value. The name must
	 * exist in the object, since the loop only ends once it is found.
	 */
	private void findElementInObject (JsonReader jReader, String gotoName) throws IOException
	{
		boolean endOfGoto = false;
		while (!endOfGoto) {
			JsonToken token = jReader.peek();
			
			switch(token){
			case NAME:
				String name = jReader.nextName();
				if(name.equals(gotoName)) {
					endOfGoto = true;
				}
				break;
			default:
				jReader.skipValue();
				break;
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers affect this manager.
	 */
	public ArrayList<CatalogCategory> getServiceGroups()
	{
		return serviceGroups;
	}

	/**
	 * Linear search that returns the first category whose id equals the given id, or null when
	 * none does.
	 */
	public CatalogCategory getServiceGroupById (int id)
	{
		Iterator<CatalogCategory> iterator = serviceGroups.iterator();
		while(iterator.hasNext())
		{
			CatalogCategory sg = iterator.next();
			if(sg.getId() == id)
			{
				return sg;
			}
		}
		return null;
	}
	
	/**
	 * Searches only the sections and content already loaded by parseSubCategories and
	 * parseServices. A service whose section has not been parsed yields null even if it exists in
	 * the resource.
	 */
	public CatalogService getServiceById (String id)
	{
		for(int i=0; i<serviceGroups.size(); i++)
		{
			CatalogCategory sg = serviceGroups.get(i);
			if(sg.getSections() != null)
			{
				for(int j=0; j<sg.getSections().size(); j++)
				{
					CatalogSubCategory ssg = sg.getSections().get(j);
					if(ssg.getContent() != null)
					{
						// A list missing from the section is empty. The
						// search order is informations, then payments, then services, and the
						// first case-insensitive match wins when ids repeat.
						for(int k=0; k<ssg.getContent().informations.size(); k++)
						{
							CatalogService s = ssg.getContent().informations.get(k);
							if(s.getId().equalsIgnoreCase(id))
							{
								return s;
							}
						}
						for(int k=0; k<ssg.getContent().payments.size(); k++)
						{
							CatalogService s = ssg.getContent().payments.get(k);
							if(s.getId().equalsIgnoreCase(id))
							{
								return s;
							}
						}
						for(int k=0; k<ssg.getContent().services.size(); k++)
						{
							CatalogService s = ssg.getContent().services.get(k);
							if(s.getId().equalsIgnoreCase(id))
							{
								return s;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Maps a service id, compared ignoring case, to the activity that handles it, and returns null
	 * for a null or unrecognised id. Some ids open BasePaymentActivity and most others
	 * BaseServiceActivity, while two ids have dedicated activities. The prefix stored in the
	 * bundle is the enum's own value, not the caller's string, so "p21_01" and "P21_01" produce
	 * the same extra.
	 */
	public static Intent getServiceIntentInternal(Context n, String serviceId) {
		Intent i = null;
		Bundle b = new Bundle();
		if(serviceId == null) {
			// no intent for a missing id
		} else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_01.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P1_27.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P1_27.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_02.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_02.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_03.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_03.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_30.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_30.get());
		} 
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_45.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45.get());
		} 
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_45p.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_45p.get());
		} 
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_46.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_46.get());
		} 
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_47.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_47.get());
		} 
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_01.get()))
		{
			// P21_01 is the only id here that opens Service2101Activity.
			i = new Intent(n, Service2101Activity.class);	
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_02.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);	
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_02.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_03.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);	
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_03.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P21_04.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);	
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P21_04.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P22_02.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P22_02.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P25_01.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P25_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P5_11.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P5_11.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P40_04.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P40_04.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P80_01.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P80_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_11.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_11.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_05.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_05.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P5_14.get()))
		{
			i = new Intent (n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P5_14.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.K10_04.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.K10_04.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_30.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_30.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_061.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_061.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P20_50.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P20_50.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P10_01.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P10_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_01.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_03.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_03.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_04.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_04.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_05.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_05.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_06.get()))
		{
			// SR_06 is the only id here that opens ServiceSR06Activity.
			i = new Intent(n, ServiceSR06Activity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_06.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_07.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_07.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_09.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_09.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_03.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_03.get());
		}	
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P2_04.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P2_04.get());
		}	
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_01.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_04.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_04.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_05.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_05.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_02.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_02.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_14.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_14.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_03.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_03.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P3_08.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P3_08.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_02.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_02.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.S001.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.S001.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_08.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_08.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.SR_14.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.SR_14.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P30_10.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P30_10.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P50_11.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P50_11.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_24.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_24.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_31.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_31.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_02.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_02.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_03.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_03.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P1_21.get()))
		{
			i = new Intent(n, BasePaymentActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P1_21.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P7_01.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P7_01.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_04.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_04.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P6_08.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P6_08.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P1_10.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P1_10.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P25_10.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P25_10.get());
		}
		else if(serviceId.equalsIgnoreCase(ServicePrefixEnum.P25_07.get()))
		{
			i = new Intent(n, BaseServiceActivity.class);
			b.putString(ExtrasUtils.EXTRA_SERVICE_PREFIX, ServicePrefixEnum.P25_07.get());
		}

		// Extras are added only when an activity matched. The catalogue entry is attached only if
		// its section's content has already been loaded. For example, an id matching P21_01 whose
		// section was never parsed still yields an Intent, just without EXTRA_DETAIL_ITEM.
		if(i != null)
		{
			CatalogService  s = getInstance(n).getServiceById(serviceId);
			if(s != null)
			{
				b.putSerializable(ExtrasUtils.EXTRA_DETAIL_ITEM, s);
			}
			
			// The prefix and the optional detail item travel inside one nested Bundle under
			// EXTRA_ACTIVITY_BUNDLE, so receivers must read that bundle first.
			i.putExtra(ExtrasUtils.EXTRA_ACTIVITY_BUNDLE, b);
		}
		return i;
	}

	/**
	 * Defaults to category index 1 and its first section.
	 */
	public static void loadServices (Context c, LoadServicesInterface callback)
	{
		loadServices(c, 1, callback);
	}
	
	/**
	 * posSection is passed as the category index, not as a section index; the section whose
	 * services are parsed is always the first one (pos 0).
	 */
	public static void loadServices (final Context c, final int posSection, final LoadServicesInterface callback)
	{
		new AsyncTask<Void, Void, Void> (){
			
			private ProgressDialog dialog;
			
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				// Runs on the UI thread before the background work, so the dialog is showing
				// before parsing starts.
				dialog = ProgressDialog.show(c, "", c.getString(R.string.loading_popup));
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Order matters: parseServices indexes into the section list that
					// parseSubCategories has just created. If the singleton does not exist yet, it
					// is created here on the background thread. Only IOException is caught, and
					// the callback still fires after one.
					ServiceListManager.getInstance(c).parseSubCategories(c, posSection);
					ServiceListManager.getInstance(c).parseServices(c, posSection, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute (Void result)
			{
				super.onPostExecute(result);
				// Runs on the UI thread once doInBackground returns. The dialog is dismissed and
				// then onResult fires, whether or not parsing succeeded.
				dialog.dismiss();
				callback.onResult();
			}
			
		}.execute();
	}
	
	/**
	 * Callback fired on the UI thread by loadServices after parsing finishes or stops on an
	 * IOException.
	 */
	public interface LoadServicesInterface {
		/**
		 * Called when the services have been loaded
		 */
		void onResult ();
	}
}
