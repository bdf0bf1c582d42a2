'use strict';

// Talks to WebUploadServer: PIN login sets the session cookie; every POST carries the
// X-ObneLia-Request header that the server requires of mutations.
const $ = (id) => document.getElementById(id);
const MUTATION = { 'X-ObneLia-Request': '1' };
const enc = encodeURIComponent;
let current = null;
let editing = null;
let socket = null;

function show(name) {
  for (const id of ['login', 'main', 'edit']) $(id).hidden = id !== name;
  $('logout').hidden = name === 'login';
  if (name === 'login' && socket) socket.close();
}

async function api(path, options) {
  const res = await fetch(path, Object.assign({ credentials: 'same-origin' }, options));
  if (res.status === 401) {
    show('login');
    throw new Error('unauthorized');
  }
  return res;
}

async function reason(res) {
  const text = await res.text();
  try { return JSON.parse(text).error || text; } catch (_) { return text || res.statusText; }
}

function size(bytes) {
  if (bytes == null) return '';
  const units = ['B', 'KB', 'MB', 'GB'];
  let i = 0;
  while (bytes >= 1024 && i < units.length - 1) { bytes /= 1024; i++; }
  return bytes.toFixed(i ? 1 : 0) + ' ' + units[i];
}

async function login(pin) {
  const res = await fetch('/api/login', {
    method: 'POST',
    headers: Object.assign({ 'Content-Type': 'application/json' }, MUTATION),
    body: JSON.stringify({ pin: pin }),
  });
  if (res.status === 204) return true;
  $('login-error').textContent = res.status === 429 ? 'Too many attempts, try again later.' : 'Wrong PIN.';
  return false;
}

async function loadPlatforms() {
  const res = await api('/api/platforms');
  const platforms = await res.json();
  const select = $('platform');
  select.textContent = '';
  for (const p of platforms) {
    const label = p.name + ' (' + p.gameCount + ')' + (p.writable ? '' : ' - read only');
    select.add(new Option(label, p.id));
  }
  show('main');
  connectEvents();
  if (platforms.length === 0) return;
  if (current && platforms.some((p) => p.id === current)) select.value = current;
  await selectPlatform(select.value);
}

async function selectPlatform(id) {
  current = id;
  const res = await api('/api/platforms/' + enc(id) + '/folders');
  const folders = res.ok ? await res.json() : { folders: [], extensions: [] };
  const select = $('folder');
  select.textContent = '';
  for (const f of folders.folders) select.add(new Option(f.label, f.id));
  $('upload').disabled = folders.folders.length === 0;
  $('extensions').textContent = folders.folders.length === 0
    ? 'This platform has no writable folder.'
    : 'Accepted: ' + folders.extensions.join(', ');
  $('files').accept = folders.extensions.map((e) => '.' + e.replace(/^\./, '')).join(',');
  await loadGames();
}

async function loadGames() {
  const res = await api('/api/platforms/' + enc(current) + '/games');
  const list = $('games');
  list.textContent = '';
  if (!res.ok) return;
  for (const g of await res.json()) {
    const li = document.createElement('li');
    if (g.coverUrl) {
      const img = document.createElement('img');
      img.src = g.coverUrl;
      img.alt = '';
      li.append(img);
    }
    const text = document.createElement('span');
    text.textContent = g.name + ' - ' + g.fileName + ' ' + size(g.sizeBytes);
    const edit = document.createElement('button');
    edit.type = 'button';
    edit.className = 'secondary';
    edit.textContent = 'Edit';
    edit.onclick = () => openEdit(g.id);
    const del = document.createElement('button');
    del.type = 'button';
    del.className = 'danger';
    del.textContent = 'Delete';
    del.onclick = () => deleteGame(g);
    li.append(text, edit, del);
    list.append(li);
  }
}

function uploadOne(file, folder) {
  return new Promise((resolve) => {
    const xhr = new XMLHttpRequest();
    xhr.open('POST', '/api/platforms/' + enc(current) + '/upload?folder=' + enc(folder));
    xhr.setRequestHeader('X-ObneLia-Request', '1');
    xhr.setRequestHeader('X-File-Size', String(file.size));
    xhr.upload.onprogress = (e) => { if (e.lengthComputable) $('progress').value = e.loaded / e.total; };
    xhr.onload = () => {
      let text = xhr.statusText;
      try {
        const body = JSON.parse(xhr.responseText);
        if (body.results) {
          const r = body.results[0];
          return resolve({ ok: r.status === 'ok', text: r.name + ': ' + r.status + (r.reason ? ' (' + r.reason + ')' : '') });
        }
        text = body.error || text;
      } catch (_) { text = xhr.responseText || text; }
      if (xhr.status === 401) show('login');
      resolve({ ok: false, text: file.name + ': ' + text });
    };
    xhr.onerror = () => resolve({ ok: false, text: file.name + ': network error' });
    const form = new FormData();
    form.append('file', file, file.name);
    xhr.send(form);
  });
}

async function upload(event) {
  event.preventDefault();
  const files = Array.from($('files').files);
  const folder = $('folder').value;
  const results = $('results');
  results.textContent = '';
  $('upload').disabled = true;
  $('progress').hidden = false;
  for (const file of files) {
    $('progress').value = 0;
    const r = await uploadOne(file, folder);
    const li = document.createElement('li');
    li.className = r.ok ? 'ok' : 'failed';
    li.textContent = r.text;
    results.append(li);
  }
  $('progress').hidden = true;
  $('upload').disabled = false;
  $('upload-form').reset();
  await loadPlatforms();
}

async function deleteGame(game) {
  if (!confirm('Delete ' + game.fileName + '?')) return;
  const res = await api('/api/platforms/' + enc(current) + '/delete?gameId=' + enc(game.id), {
    method: 'POST',
    headers: MUTATION,
  });
  if (!res.ok) alert('Delete failed: ' + await reason(res));
  await loadPlatforms();
}

async function openEdit(gameId) {
  const res = await api('/api/platforms/' + enc(current) + '/game?gameId=' + enc(gameId));
  if (!res.ok) return alert('Not found: ' + await reason(res));
  const d = await res.json();
  editing = d.id;
  const form = $('edit-form');
  $('edit-title').textContent = d.displayName;
  for (const key of ['customName', 'genre', 'releaseDate', 'publisher', 'developer', 'description']) {
    form.elements[key].value = d[key] || '';
  }
  form.elements.isFavorite.checked = d.isFavorite;
  form.elements.isHidden.checked = d.isHidden;
  $('edit-status').textContent = d.hasCover ? 'Has a cover.' : 'No cover yet.';
  show('edit');
}

async function saveEdit(event) {
  event.preventDefault();
  const form = $('edit-form');
  const body = {};
  for (const key of ['customName', 'genre', 'releaseDate', 'publisher', 'developer', 'description']) {
    const value = form.elements[key].value.trim();
    body[key] = value === '' ? null : value;
  }
  body.isFavorite = form.elements.isFavorite.checked;
  body.isHidden = form.elements.isHidden.checked;
  const res = await api('/api/platforms/' + enc(current) + '/edit?gameId=' + enc(editing), {
    method: 'POST',
    headers: Object.assign({ 'Content-Type': 'application/json' }, MUTATION),
    body: JSON.stringify(body),
  });
  $('edit-status').textContent = res.ok ? 'Saved.' : 'Save failed: ' + await reason(res);
}

async function uploadCover(event) {
  event.preventDefault();
  const form = new FormData();
  const file = $('cover').files[0];
  form.append('cover', file, file.name);
  const res = await api('/api/platforms/' + enc(current) + '/cover?gameId=' + enc(editing), {
    method: 'POST',
    headers: MUTATION,
    body: form,
  });
  $('edit-status').textContent = res.ok ? 'Cover uploaded.' : 'Cover failed: ' + await reason(res);
}

function connectEvents() {
  if (socket) return;
  socket = new WebSocket('ws://' + location.host + '/api/events');
  // Events are "platform:<id>"; the open platform's list is reloaded when it changes.
  socket.onmessage = (e) => {
    if (e.data === 'platform:' + current && !$('main').hidden) loadPlatforms().catch(() => {});
  };
  socket.onclose = () => {
    socket = null;
    if ($('login').hidden) setTimeout(connectEvents, 5000);
  };
}

async function logout() {
  await fetch('/api/logout', { method: 'POST', headers: MUTATION });
  show('login');
}

async function start() {
  $('login-form').onsubmit = async (e) => {
    e.preventDefault();
    if (await login($('pin').value.trim())) await loadPlatforms();
  };
  $('platform').onchange = () => selectPlatform($('platform').value);
  $('upload-form').onsubmit = upload;
  $('edit-form').onsubmit = saveEdit;
  $('cover-form').onsubmit = uploadCover;
  $('edit-close').onclick = () => loadPlatforms();
  $('logout').onclick = logout;
  // The pairing URL carries the PIN in the fragment: http://<ip>:<port>/#pin=<PIN>
  const match = /(?:^|&)pin=([^&]*)/.exec(location.hash.slice(1));
  if (match) {
    history.replaceState(null, '', location.pathname);
    await login(decodeURIComponent(match[1].replace(/\+/g, ' ')));
  }
  await loadPlatforms().catch(() => show('login'));
}

start();
