// Stand-in for the SAP Crystal Reports for Java runtime, which no package registry serves. The build compiles
// it with the library and keeps it out of the library's jar. It renders no real layout:
//
// open(path, 0) reads the report file as a UTF-8 text description, one declaration a line:
//
//   # a comment; blank lines are ignored too
//   table <alias>                        a table of the main report
//   param <name> <type> [<d1>|<d2>...]   a parameter field of the main report, with its default values
//   subreport <name>                     a subreport
//     table <alias>                      indented: a table of the last subreport
//     param <name> <type> [<d1>|...]     indented: a parameter field of the last subreport
//
// <type> is a type code or its name: 6 number, 7 currency, 8 boolean, 9 date, 10 time, 11 string, 15 dateTime.
// The defaults are the rest of the line split on '|', each trimmed, written as: number and currency 12.50,
// boolean true or false, date 2024-01-31, time 13:45[:00], dateTime 2024-01-31T13:45[:00], string as is.
//
// setDataSource binds the rows of a declared table: records read through their public getters (in the order
// of the class's fields), Java records, Maps, or a ResultSet, read when bound (column labels and values).
// setCurrentValue (ParameterFieldController) refuses with ReportSDKException an unknown field or a value whose
// Java type does not fit: string a String; number and currency a Number; boolean a Boolean; date, time and
// dateTime a java.util.Date or a java.time value. null fits any type.
//
// export writes the bound tables, the main report's then each subreport's in the order of the description
// (a header line of column names, then a line per row), then the parameter values set, in the order set
// (a subreport's named <subreport>:<name>):
//   characterSeparatedValues: values wrapped in the options' delimiter (doubled inside), joined by the
//     separator, a parameter as the two values name and value; UTF-8.
//   PDF (1.4, Helvetica, 54 lines a page), RTF, MSWord and editableRTF (both RTF too): a row as its values
//     joined by " | ", a parameter as name=value.
// Dates print as dd/MM/yyyy, date-times as dd/MM/yyyy HH:mm:ss, decimals in plain notation.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.data.Values;
import com.crystaldecisions.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.RTFWordExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportClientDocument {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	private static final int PAGE_LINES = 54;

	private Part main;
	private final Map<String, Part> subreports = new LinkedHashMap<>();
	private ParameterFieldController parameters;

	public void open(String path, int openOptions) throws ReportSDKException {
		close();
		List<String> lines;
		try {
			lines = Files.readAllLines(Path.of(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ReportSDKException("Cannot read report " + path, e);
		}
		Part top = new Part("");
		Part sub = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			try {
				Part target = Character.isWhitespace(lines.get(i).charAt(0)) ? sub : top;
				String[] words = line.split("\\s+", 4);
				if (target == null) {
					throw new IllegalArgumentException("indented line outside a subreport");
				} else if (words[0].equals("table")) {
					target.tables.add(new Tables.Table(words[1]));
				} else if (words[0].equals("subreport")) {
					sub = new Part(words[1]);
					subreports.put(sub.name, sub);
				} else if (words[0].equals("param")) {
					ParameterField.Type type = ParameterField.Type.of(words[2]);
					Values defaults = new Values();
					for (String text : words.length > 3 ? words[3].split("\\|") : new String[0]) {
						defaults.add(new ParameterFieldDiscreteValue(typed(type, text.strip())));
					}
					target.params.add(new ParameterField(words[1], type, defaults));
				} else {
					throw new IllegalArgumentException("unknown declaration " + words[0]);
				}
			} catch (RuntimeException e) {
				subreports.clear();
				throw new ReportSDKException(path + ":" + (i + 1) + ": " + e.getMessage(), e);
			}
		}
		main = top;
		parameters = new ParameterFieldController(this);
	}

	public boolean isOpen() {
		return main != null;
	}

	public void close() {
		main = null;
		subreports.clear();
		parameters = null;
	}

	public DatabaseController getDatabaseController() throws ReportSDKException {
		return part(null).getDatabaseController();
	}

	public DataDefController getDataDefController() throws ReportSDKException {
		return part(null).getDataDefController();
	}

	public SubreportController getSubreportController() throws ReportSDKException {
		part(null);
		return new SubreportController();
	}

	public PrintOutputController getPrintOutputController() throws ReportSDKException {
		part(null);
		return new PrintOutputController();
	}

	/** The main report (name null or empty) or the subreport so named. */
	Part part(String name) throws ReportSDKException {
		if (main == null) {
			throw new ReportSDKException("The report is not open");
		}
		Part part = name == null || name.isEmpty() ? main : subreports.get(name);
		if (part == null) {
			throw new ReportSDKException("No subreport " + name);
		}
		return part;
	}

	/** The main report or a subreport: its declarations and its bound tables (header row first). */
	final class Part implements ISubreportClientDocument {

		final String name;
		final Tables tables = new Tables();
		final Fields params = new Fields();
		final Map<String, List<List<String>>> data = new HashMap<>();

		Part(String name) {
			this.name = name;
		}

		@Override
		public DatabaseController getDatabaseController() {
			return new DatabaseController(this);
		}

		@Override
		public DataDefController getDataDefController() {
			return new DataDefController(this);
		}

		@Override
		public String toString() {
			return name.isEmpty() ? "the main report" : "subreport " + name;
		}

		void bind(String table, List<List<String>> rows) throws ReportSDKException {
			if (tables.stream().noneMatch(t -> t.getAlias().equals(table))) {
				throw new ReportSDKException("No table " + table + " in " + this);
			}
			data.put(table, rows);
		}
	}

	public interface Database {
		Tables getTables();
	}

	public interface DataDefinition {
		Fields getParameterFields();
	}

	public final class DatabaseController {

		private final Part part;

		DatabaseController(Part part) {
			this.part = part;
		}

		public Database getDatabase() {
			return () -> part.tables;
		}

		public void setDataSource(Collection<?> records, Class<?> type, String tableName, String subreportName) throws ReportSDKException {
			List<List<String>> rows = new ArrayList<>();
			try {
				Map<String, Method> getters = getters(type);
				List<String> header = new ArrayList<>(getters.keySet());
				rows.add(header);
				for (Object record : records) {
					if (record instanceof Map<?, ?> map) {
						map.keySet().stream().map(String::valueOf).filter(k -> !header.contains(k)).forEach(header::add);
					}
				}
				for (Object record : records) {
					List<String> row = new ArrayList<>();
					for (String column : header) {
						Method getter = getters.get(column);
						row.add(text(getter != null ? getter.invoke(record) : record instanceof Map<?, ?> m ? m.get(column) : null));
					}
					rows.add(row);
				}
			} catch (ReflectiveOperationException | IntrospectionException e) {
				throw new ReportSDKException("Cannot read the records of " + tableName, e);
			}
			part.bind(tableName, rows);
		}

		public void setDataSource(ResultSet resultSet, String tableName, String subreportName) throws ReportSDKException {
			List<List<String>> rows = new ArrayList<>();
			try {
				ResultSetMetaData meta = resultSet.getMetaData();
				List<String> header = new ArrayList<>();
				for (int c = 1; c <= meta.getColumnCount(); c++) {
					header.add(meta.getColumnLabel(c));
				}
				rows.add(header);
				while (resultSet.next()) {
					List<String> row = new ArrayList<>();
					for (int c = 1; c <= header.size(); c++) {
						row.add(text(resultSet.getObject(c)));
					}
					rows.add(row);
				}
			} catch (SQLException e) {
				throw new ReportSDKException("Cannot read the ResultSet of " + tableName, e);
			}
			part.bind(tableName, rows);
		}
	}

	public final class DataDefController {

		private final Part part;

		DataDefController(Part part) {
			this.part = part;
		}

		public DataDefinition getDataDefinition() {
			return () -> part.params;
		}

		public ParameterFieldController getParameterFieldController() {
			return parameters;
		}
	}

	public final class SubreportController {

		private final List<String> names = List.copyOf(subreports.keySet());

		public IStrings getSubreportNames() {
			return new IStrings() {
				@Override
				public int size() {
					return names.size();
				}

				@Override
				public String getString(int index) {
					return names.get(index);
				}
			};
		}

		public ISubreportClientDocument getSubreport(String name) throws ReportSDKException {
			return part(name);
		}
	}

	public final class PrintOutputController {

		public InputStream export(ExportOptions options) throws ReportSDKException {
			ReportExportFormat format = options.getExportFormatType();
			Object formatOptions = options.getFormatOptions();
			Class<?> expected = format == null ? null : switch (format) {
				case PDF -> PDFExportFormatOptions.class;
				case RTF, MSWord -> RTFWordExportFormatOptions.class;
				case editableRTF -> EditableRTFExportFormatOptions.class;
				case characterSeparatedValues -> CharacterSeparatedValuesExportFormatOptions.class;
			};
			if (expected == null || formatOptions != null && !expected.isInstance(formatOptions)) {
				throw new ReportSDKException("Cannot export " + format + " with " + formatOptions);
			}
			List<List<String>> rows = new ArrayList<>();
			List<Part> parts = new ArrayList<>(List.of(part(null)));
			parts.addAll(subreports.values());
			for (Part part : parts) {
				part.tables.stream().map(t -> part.data.get(t.getAlias())).filter(d -> d != null).forEach(rows::addAll);
			}
			if (format == ReportExportFormat.characterSeparatedValues) {
				var csv = formatOptions != null ? (CharacterSeparatedValuesExportFormatOptions) formatOptions
						: new CharacterSeparatedValuesExportFormatOptions();
				parameters.values.forEach((name, value) -> rows.add(List.of(name, text(value))));
				StringBuilder out = new StringBuilder();
				for (List<String> row : rows) {
					List<String> cells = row.stream().map(v -> csv.getDelimiter() + v.replace(csv.getDelimiter(),
							csv.getDelimiter() + csv.getDelimiter()) + csv.getDelimiter()).toList();
					out.append(String.join(csv.getSeparator(), cells)).append('\n');
				}
				return new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8));
			}
			List<String> lines = new ArrayList<>(rows.stream().map(r -> String.join(" | ", r)).toList());
			parameters.values.forEach((name, value) -> lines.add(name + "=" + text(value)));
			lines.replaceAll(l -> l.replaceAll("[\\r\\n\\t]", " "));
			return new ByteArrayInputStream(format == ReportExportFormat.PDF ? pdf(lines) : rtf(lines));
		}
	}

	/** Getters by column name: a record's components, a bean's properties in the order of its fields. */
	private static Map<String, Method> getters(Class<?> type) throws IntrospectionException {
		Map<String, Method> getters = new LinkedHashMap<>();
		if (type == null || Map.class.isAssignableFrom(type)) {
			return getters;
		} else if (type.isRecord()) {
			for (RecordComponent component : type.getRecordComponents()) {
				getters.put(component.getName(), component.getAccessor());
			}
		} else {
			List<String> order = new ArrayList<>();
			for (Class<?> c = type; c != null; c = c.getSuperclass()) {
				order.addAll(0, Arrays.stream(c.getDeclaredFields()).map(Field::getName).toList());
			}
			PropertyDescriptor[] properties = Introspector.getBeanInfo(type).getPropertyDescriptors();
			Arrays.sort(properties, Comparator.comparingInt(p -> order.contains(p.getName()) ? order.indexOf(p.getName()) : Integer.MAX_VALUE));
			for (PropertyDescriptor property : properties) {
				if (property.getReadMethod() != null && !property.getName().equals("class")) {
					getters.put(property.getName(), property.getReadMethod());
				}
			}
		}
		getters.values().forEach(Method::trySetAccessible);
		return getters;
	}

	private static Object typed(ParameterField.Type type, String text) {
		return switch (type) {
			case STRING -> text;
			case NUMBER, CURRENCY -> new BigDecimal(text);
			case BOOLEAN -> switch (text.toLowerCase()) {
				case "true" -> Boolean.TRUE;
				case "false" -> Boolean.FALSE;
				default -> throw new IllegalArgumentException("not a boolean: " + text);
			};
			case DATE -> LocalDate.parse(text);
			case TIME -> LocalTime.parse(text);
			case DATE_TIME -> LocalDateTime.parse(text);
		};
	}

	private static String text(Object value) {
		if (value instanceof Date date) {
			LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
			value = time.toLocalTime().equals(LocalTime.MIDNIGHT) ? time.toLocalDate() : time;
		}
		return value == null ? ""
				: value instanceof LocalDate date ? date.format(DATE)
				: value instanceof LocalDateTime time ? time.format(DATE_TIME)
				: value instanceof BigDecimal number ? number.toPlainString()
				: String.valueOf(value);
	}

	private static byte[] rtf(List<String> lines) {
		StringBuilder out = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs20\n");
		for (String line : lines) {
			for (char c : line.toCharArray()) {
				out.append(c == '\\' || c == '{' || c == '}' ? "\\" + c : c > 127 ? "\\u" + (int) (short) c + "?" : String.valueOf(c));
			}
			out.append("\\par\n");
		}
		return out.append("}\n").toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** A PDF 1.4: catalog 1, pages 2, font 3, then each page and its content. */
	private static byte[] pdf(List<String> lines) {
		int pages = Math.max(1, (lines.size() + PAGE_LINES - 1) / PAGE_LINES);
		List<String> objects = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages; p++) {
			kids.append(4 + 2 * p).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids.toString().strip() + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int p = 0; p < pages; p++) {
			StringBuilder content = new StringBuilder("BT /F1 10 Tf 14 TL 40 800 Td\n");
			for (String line : lines.subList(p * PAGE_LINES, Math.min(lines.size(), (p + 1) * PAGE_LINES))) {
				content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
			}
			content.append("ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * p) + " 0 R >>");
			objects.add("<< /Length " + content.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content
					+ "\nendstream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.size());
			out.writeBytes(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		int xref = out.size();
		StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		offsets.forEach(o -> tail.append(String.format("%010d 00000 n \n", o)));
		tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		out.writeBytes(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}
}
