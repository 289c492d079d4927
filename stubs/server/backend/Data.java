package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身：应用后端的替身（stubs/server）的数据表。启动时读入 stubs/data 的 TSV 文件
 * （第一行是列名，表名即文件名），之后的请求在内存里改动和添加。
 */
final class Data {

	final File dir;
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

	Data(File dir) throws IOException {
		this.dir = dir;
		File[] files = dir.listFiles((d, name) -> name.endsWith(".tsv"));
		if (files == null)
			throw new IOException("no data folder: " + dir);
		Arrays.sort(files);
		for (File f : files) {
			List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
			if (lines.isEmpty())
				continue;
			String[] head = lines.get(0).replace("\uFEFF", "").split("\t");
			List<Map<String, String>> rows = table(f.getName().replace(".tsv", ""));
			for (String line : lines.subList(1, lines.size())) {
				if (line.trim().isEmpty())
					continue;
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < head.length; i++)
					row.put(head[i].trim(), i < cells.length ? cells[i].trim() : "");
				rows.add(row);
			}
		}
	}

	List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** 某列等于某值的第一行，没有时为 null */
	Map<String, String> find(String table, String col, String value) {
		for (Map<String, String> r : table(table))
			if (value != null && value.equals(r.get(col)))
				return r;
		return null;
	}

	List<Map<String, String>> all(String table, String col, String value) {
		List<Map<String, String>> res = new ArrayList<>();
		for (Map<String, String> r : table(table))
			if (value != null && value.equals(r.get(col)))
				res.add(r);
		return res;
	}

	/** 添加一行（成对的 列, 值）；idCol 不为 null 时先给它下一个编号 */
	Map<String, String> add(String table, String idCol, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		if (idCol != null) {
			long max = 0;
			for (Map<String, String> r : table(table)) {
				try {
					max = Math.max(max, Long.parseLong(r.getOrDefault(idCol, "")));
				} catch (NumberFormatException e) {
					// 不是数字的编号不参与
				}
			}
			row.put(idCol, String.valueOf(max + 1));
		}
		for (int i = 0; i + 1 < kv.length; i += 2)
			row.put(kv[i], kv[i + 1]);
		table(table).add(row);
		return row;
	}

	List<Map<String, String>> snapshot(String table) {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> r : tables.getOrDefault(table, new ArrayList<>()))
			copy.add(new LinkedHashMap<>(r));
		return copy;
	}
}
